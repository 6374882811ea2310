/*
 * Holds one row for the users table; fields are set once by the constructor and only read
 * afterwards, as UserDataManager does when inserting.
 */
package cn.evvetia.starlib.person;

/**
 * A signed-in user as kept in the local user table: name, password and the service's person id.
 */
public class UserData {
	private String userName;
	private String userPwd;
	private String personId;

	public UserData(String userName, String userPwd, String personId) {
		this.userName = userName;
		this.userPwd = userPwd;
		this.personId = personId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserPwd() {
		return userPwd;
	}

	public String getPersonId() {
		return personId;
	}
}
