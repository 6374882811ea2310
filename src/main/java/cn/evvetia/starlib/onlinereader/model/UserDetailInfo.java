/*
 * Holds one user's account and contact details as plain String fields with getters and setters.
 * Each setter overwrites one field and each getter returns it unchanged, so there is no
 * validation, no derived value and no required call order. Dates, flags and numbers all stay text,
 * and a field never set reads as null.
 */
package cn.evvetia.starlib.onlinereader.model;

public class UserDetailInfo {
	private String UserName;
	private String RealName;
	private String Password;
	private String UserType;
	private String SecurityType;
	private String SecurityValue;
	/**
	 * BeginDate and EndDate are text in whatever format the caller stored. Comparing them as
	 * Strings orders them by date only when both share one fixed-width, year-first format; with
	 * day-first text, a later date can sort before an earlier one.
	 */
	private String BeginDate;
	private String EndDate;
	/**
	 * StopFlag is a String, not a boolean, so its meaning rests on the text values that callers
	 * store and check.
	 */
	private String StopFlag;
	private String Unit;
	private String UnitSysID;
	private String Dept;
	private String DeptSysID;
	private String UnitDeptCode;
	private String Telephone;
	private String Email;
	private String PostCode;
	private String Address;
	private String Descript;
	/**
	 * Spelled SysID with a capital ID, which gives the accessor pair getSysID and setSysID, unlike
	 * getSysId in the detail model.
	 */
	private String SysID;
	private String Credits;
	private String ContinueDays;
	private String DisableCardNo;
	private String ReaderCardNo;
	
	
	/**
	 * Getters return the same reference that was set; no accessor copies, trims or checks the
	 * text.
	 */
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getRealName() {
		return RealName;
	}
	public void setRealName(String realName) {
		RealName = realName;
	}
	public String getPassword() {
		return Password;
	}
	public void setPassword(String password) {
		Password = password;
	}
	public String getUserType() {
		return UserType;
	}
	public void setUserType(String userType) {
		UserType = userType;
	}
	public String getSecurityType() {
		return SecurityType;
	}
	public void setSecurityType(String securityType) {
		SecurityType = securityType;
	}
	public String getSecurityValue() {
		return SecurityValue;
	}
	public void setSecurityValue(String securityValue) {
		SecurityValue = securityValue;
	}
	public String getBeginDate() {
		return BeginDate;
	}
	public void setBeginDate(String beginDate) {
		BeginDate = beginDate;
	}
	public String getEndDate() {
		return EndDate;
	}
	public void setEndDate(String endDate) {
		EndDate = endDate;
	}
	public String getStopFlag() {
		return StopFlag;
	}
	public void setStopFlag(String stopFlag) {
		StopFlag = stopFlag;
	}
	public String getUnit() {
		return Unit;
	}
	public void setUnit(String unit) {
		Unit = unit;
	}
	public String getUnitSysID() {
		return UnitSysID;
	}
	public void setUnitSysID(String unitSysID) {
		UnitSysID = unitSysID;
	}
	public String getDept() {
		return Dept;
	}
	public void setDept(String dept) {
		Dept = dept;
	}
	public String getDeptSysID() {
		return DeptSysID;
	}
	public void setDeptSysID(String deptSysID) {
		DeptSysID = deptSysID;
	}
	public String getUnitDeptCode() {
		return UnitDeptCode;
	}
	public void setUnitDeptCode(String unitDeptCode) {
		UnitDeptCode = unitDeptCode;
	}
	public String getTelephone() {
		return Telephone;
	}
	public void setTelephone(String telephone) {
		Telephone = telephone;
	}
	public String getEmail() {
		return Email;
	}
	public void setEmail(String email) {
		Email = email;
	}
	public String getPostCode() {
		return PostCode;
	}
	public void setPostCode(String postCode) {
		PostCode = postCode;
	}
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
		Address = address;
	}
	public String getDescript() {
		return Descript;
	}
	public void setDescript(String descript) {
		Descript = descript;
	}
	public String getSysID() {
		return SysID;
	}
	public void setSysID(String sysID) {
		SysID = sysID;
	}
	/**
	 * Card numbers are Strings, so leading zeros and non-digit characters are kept as stored,
	 * which an int or long field would not do.
	 */
	public String getDisableCardNo() {
		return DisableCardNo;
	}
	public void setDisableCardNo(String disableCardNo) {
		DisableCardNo = disableCardNo;
	}
	public String getReaderCardNo() {
		return ReaderCardNo;
	}
	public void setReaderCardNo(String readerCardNo) {
		ReaderCardNo = readerCardNo;
	}
	
}
