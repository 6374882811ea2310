/*
 * Every user call goes through userRequest. It makes sure a token exists, appends the token and
 * the URL-encoded parameters to the service address, and sends a GET through queryStringForGet.
 * The token, the signed-in id and the id confirmed for a password reset are static, so every
 * instance shares them and they last between screens. Reply fields are read with org.json:
 * getValue reads top-level keys, and getUserValue reads the first element of Items.
 * FindPasswordRun depends on an earlier successful getValidUser.
 */
package cn.evvetia.starlib.json;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the library's user service (sign-in, registration, password and profile). Every call
 * is a blocking GET, so callers run it on a worker thread. Replies have the form
 * {"Status":"200","Msg":"...","Items":[{"UserId","UserName","RealName","NickName","Phone","Email",
 * "Address","Signature","CardType","CardId"}]}; Status "200" is success, any other status comes
 * with the reason in Msg. The run methods return the reply text, or null when the request fails.
 */
public class registerJson {

	/**
	 * The call type goes right after "requestType=", followed by the token and the parameters,
	 * each starting with '&'.
	 */
	private static final String USER_URL = "http://www.library-api.example/API/UserInterface.ashx?requestType=";

	/** Id of the user that setUserData last read (the signed-in user). */
	public static String UserID = "";

	/** Authorisation token from getTokenAuthor, sent with every call. */
	private static String sToken = null;

	/** Id of the user that getValidUser last confirmed, whose password FindPasswordRun resets. */
	private static String sValidUserID = "";

	/** Fetches a new authorisation token and keeps it for the later calls; null on failure. */
	public String getTokenAuthor() {
		String result = queryStringForGet(USER_URL + "GetToken");
		if (result == null)
			return null;
		try {
			// A reply without a Token key throws before the assignment, so the previous token
			// stays and null is returned.
			sToken = new JSONObject(result).getString("Token");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return sToken;
	}

	public String loginRun(String sUserName, String sPassword) {
		return userRequest("Login", "&UserName=" + encode(sUserName) + "&Password=" + encode(sPassword));
	}

	/** Registers a new user; nCardType is 2 for a reader card, 1 for a disability card. */
	public String registerRun(String sUserName, String sPassword, String sRealName, String sPhone,
			int nCardType, String sCardId) {
		return userRequest("Register", "&UserName=" + encode(sUserName) + "&Password=" + encode(sPassword)
				+ "&RealName=" + encode(sRealName) + "&Phone=" + encode(sPhone) + "&CardType=" + nCardType
				+ "&CardId=" + encode(sCardId));
	}

	/**
	 * Checks that the card (nCardType 2 reader card, 1 disability card) belongs to sName. On
	 * success the user is remembered for FindPasswordRun.
	 */
	public String getValidUser(String sCardId, String sName, int nCardType) {
		String result = userRequest("GetValidUser", "&CardId=" + encode(sCardId) + "&Name=" + encode(sName)
				+ "&CardType=" + nCardType);
		// GetStatus accepts null, so a failed request leaves sValidUserID as it was.
		if ("200".equals(GetStatus(result)))
			sValidUserID = getUserValue(result, "UserId");
		return result;
	}

	/**
	 * Sets a new password for the user confirmed by getValidUser, whose phone sPhone must be. The
	 * caller takes any non-null answer as success, so a refusal comes back as null too.
	 */
	public String FindPasswordRun(String sPhone, String sNewPassword) {
		// sValidUserID is "" until getValidUser succeeds, and encode keeps it empty, so the
		// request then names no user.
		String result = userRequest("FindPassword", "&UserId=" + encode(sValidUserID) + "&Phone="
				+ encode(sPhone) + "&Password=" + encode(sNewPassword));
		if (!"200".equals(GetStatus(result)))
			return null;
		return result;
	}

	/** Changes the profile of sUserName; empty values leave that field as it was. */
	public String ModifyUserRun(String sNickName, String sUserName, String sPhone, String sSignature,
			String sEmail, String sAddr) {
		return userRequest("ModifyUser", "&NickName=" + encode(sNickName) + "&UserName=" + encode(sUserName)
				+ "&Phone=" + encode(sPhone) + "&Signature=" + encode(sSignature) + "&Email=" + encode(sEmail)
				+ "&Address=" + encode(sAddr));
	}

	public String ModifyPwRun(String sOldPw, String sNewPw, String sLoginId) {
		return userRequest("ModifyPw", "&UserId=" + encode(sLoginId) + "&OldPassword=" + encode(sOldPw)
				+ "&NewPassword=" + encode(sNewPw));
	}

	/** The reply's Status, or null when the text is not a reply. */
	public String GetStatus(String sJson) {
		return getValue(sJson, "Status");
	}

	/** The reply's Msg, or null when the text is not a reply. */
	public String GetMsg(String sJson) {
		return getValue(sJson, "Msg");
	}

	/** Keeps the id of the reply's user in UserID. */
	public void setUserData(String sJson) {
		String sId = getUserValue(sJson, "UserId");
		// A reply without a user keeps the previous UserID.
		if (sId != null)
			UserID = sId;
	}

	private String getValue(String sJson, String sKey) {
		if (sJson == null)
			return null;
		try {
			return new JSONObject(sJson).getString(sKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private String getUserValue(String sJson, String sKey) {
		if (sJson == null)
			return null;
		try {
			JSONArray items = new JSONObject(sJson).getJSONArray("Items");
			// An empty Items array gives null; a missing one throws, which is caught, and also
			// gives null.
			if (items.length() > 0)
				return items.getJSONObject(0).getString(sKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends one call with the token. A token that the service no longer knows (status "403") is
	 * fetched again and the call repeated once.
	 */
	private String userRequest(String sType, String sPara) {
		// The first call in the process fetches a token. If that fails, encode turns the null
		// token into an empty value and the call is sent anyway.
		if (sToken == null)
			getTokenAuthor();
		String result = queryStringForGet(USER_URL + sType + "&Token=" + encode(sToken) + sPara);
		// There is only one retry: a second "403" is returned as it is. GetStatus of a failed
		// (null) result is null, so a failed request is not retried.
		if ("403".equals(GetStatus(result)) && getTokenAuthor() != null)
			result = queryStringForGet(USER_URL + sType + "&Token=" + encode(sToken) + sPara);
		return result;
	}

	private static String encode(String sValue) {
		if (sValue == null)
			return "";
		try {
			// Form encoding: spaces become '+', and '&' and '=' inside values are escaped, so they
			// cannot split the query.
			return URLEncoder.encode(sValue, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return sValue;
		}
	}

	/**
	 * Blocking GET. Returns the body decoded as UTF-8 on HTTP 200, otherwise null.
	 */
	private String queryStringForGet(String httpUrl) {
		HttpGet request = new HttpGet(httpUrl);
		try {
			// A new client is made for each request; execute blocks until the reply arrives or an
			// I/O error occurs.
			HttpResponse response = new DefaultHttpClient().execute(request);
			// Any other HTTP status gives null, the same as a network failure, and the body of
			// such a reply is not read.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
