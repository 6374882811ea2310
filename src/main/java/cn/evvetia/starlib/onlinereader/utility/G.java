/*
 * Holds app-wide static state and two helpers. toast inflates a custom layout, puts the message in
 * its TextView and shows it centered vertically for a short time. makeJsonString turns the
 * non-empty profile fields into a comma-separated list of quoted JSON members. The public static
 * fields (login flag, account, user info, fonts, text size) are shared by every class that reads
 * or writes them, with no synchronization.
 */
package cn.evvetia.starlib.onlinereader.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import cn.evvetia.starlib.onlinereader.R;
import cn.evvetia.starlib.onlinereader.model.UserDetailInfo;

public class G {
	//显示UI上得toast
	public static void toast(Context context, String msg) {
		// 1.准备一个自定义的View对象
		View toastRoot = LayoutInflater.from(context).inflate(R.layout.toast,
				null);
		// The inflated layout must contain a TextView with id toast; otherwise message is null and
		// setText throws.
		TextView message = toastRoot.findViewById(R.id.toast);
		message.setText(msg);
		// 2.将输入的信息显示到toast上面
		// 3.显示toast
		Toast toast = new Toast(context);
		// 设置toast的位置
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		// 加载显示的view
		toast.setView(toastRoot);
		// 显示
		toast.show();
	}
	
	public static UserDetailInfo userInfo = new UserDetailInfo();
	public static boolean isLogin = false;
	public static String userAccount;
	public static String loginInfo = "logininfo";
	public static final int MIN_BRIGHTNESS = 1;
	public static final int MAX_BRIGHTNESS = 255;
	public static int normalSize = 15;

	/**
	 * Read by MyBtn and MyTV in their constructors, so a font assigned later does not reach views
	 * that were already built.
	 */
	public static Typeface normalType;
	public static Typeface numType;

	//构建json字符串
	public static String makeJsonString(boolean isDisable, String userName,
			String password, String realName, String cardNo, String telephone,
			String email, String unit, String postCode, String address,
			String descript) {
		
		StringBuilder sb =  new StringBuilder();
		
		// isDisable only chooses the key for the card number: DisableCardNo when true,
		// ReaderCardNo when false.
		if(cardNo!=null && !cardNo.isEmpty()){
			if(!isDisable){
				sb.append("\"ReaderCardNo\":"+ JSONObject.quote(cardNo) +",");
			}else{
				sb.append("\"DisableCardNo\":" + JSONObject.quote(cardNo) + ",");
			}
		}
		
		if(userName!=null && !userName.isEmpty()){
			sb.append("\"UserName\":" + JSONObject.quote(userName) + ",");
		}
		
		if(password!=null && !password.isEmpty()){
			sb.append("\"Password\":" + JSONObject.quote(password) + ",");
		}
		
		if(realName!=null && !realName.isEmpty()){
			sb.append("\"RealName\":" + JSONObject.quote(realName) + ",");
		}
		
		if(telephone!=null && !telephone.isEmpty()){
			sb.append("\"Telephone\":" + JSONObject.quote(telephone) + ",");
		}
		
		if(email!=null && !email.isEmpty()){
			sb.append("\"Email\":" + JSONObject.quote(email) + ",");
		}

		if(unit!=null && !unit.isEmpty()){
			sb.append("\"Unit\":" + JSONObject.quote(unit) + ",");
		}
		
		if(postCode!=null && !postCode.isEmpty()){
			sb.append("\"PostCode\":" + JSONObject.quote(postCode) + ",");
		}
		
		if(address!=null && !address.isEmpty()){
			sb.append("\"Address\":" + JSONObject.quote(address) + ",");
		}
		
		if(descript!=null && !descript.isEmpty()){
			sb.append("\"Descript\":" + JSONObject.quote(descript) + ",");
		}
		
		// 去掉末尾的逗号
		sb.delete(sb.length()-1, sb.length());
		
		// No braces are added; e.g. cardNo "A1", userName "bob" and isDisable false yield
		// "ReaderCardNo":"A1","UserName":"bob".
		return sb.toString();		
	}

}
