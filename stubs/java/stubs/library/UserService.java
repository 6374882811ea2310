/*
 * Part of the stand-in for the library's web service (see LibraryService): a plain stand-in for
 * its user service, /API/UserInterface.ashx, as the app's client cn.evvetia.starlib.json.registerJson
 * calls it. Users are kept in memory, seeded from stubs/library/users.json at start.
 *
 * Every reply is {"Status","Msg","Items":[user...]}; Status "200" is success, otherwise
 * "400" a missing value, "401" a wrong name or password, "403" an unknown token, "404" no such
 * user, "409" a name already taken. A user in Items never carries its password.
 */
package stubs.library;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class UserService {

	private static final String[] PUBLIC_KEYS = { "UserId", "UserName", "RealName", "NickName", "Phone",
			"Email", "Address", "Signature", "CardType", "CardId" };

	private final List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
	private final Set<String> tokens = new HashSet<String>();
	private final SecureRandom random = new SecureRandom();

	@SuppressWarnings("unchecked")
	UserService(List<Object> seed) {
		for (Object o : seed)
			users.add(new LinkedHashMap<String, Object>((Map<String, Object>) o));
	}

	/** The reply to one call, or null for an unknown requestType. */
	synchronized Map<String, Object> handle(String type, Map<String, String> q) {
		if (type.equalsIgnoreCase("GetToken")) {
			String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
			tokens.add(token);
			Map<String, Object> reply = LibraryService.status("200", "");
			reply.put("Token", token);
			return reply;
		}
		boolean known = type.equalsIgnoreCase("Login") || type.equalsIgnoreCase("Register")
				|| type.equalsIgnoreCase("GetValidUser") || type.equalsIgnoreCase("FindPassword")
				|| type.equalsIgnoreCase("ModifyUser") || type.equalsIgnoreCase("ModifyPw");
		if (!known)
			return null;
		if (!tokens.contains(q.getOrDefault("Token", "")))
			return reply("403", "授权无效，请重新获取授权", null);

		if (type.equalsIgnoreCase("Login"))
			return login(value(q, "UserName"), value(q, "Password"));
		if (type.equalsIgnoreCase("Register"))
			return register(q);
		if (type.equalsIgnoreCase("GetValidUser"))
			return validUser(value(q, "CardId"), value(q, "Name"), value(q, "CardType"));
		if (type.equalsIgnoreCase("FindPassword"))
			return findPassword(value(q, "UserId"), value(q, "Phone"), value(q, "Password"));
		if (type.equalsIgnoreCase("ModifyUser"))
			return modifyUser(q);
		return modifyPassword(value(q, "UserId"), value(q, "OldPassword"), value(q, "NewPassword"));
	}

	private Map<String, Object> login(String name, String password) {
		if (name.isEmpty() || password.isEmpty())
			return reply("400", "用户名和密码不能为空", null);
		Map<String, Object> user = find("UserName", name);
		if (user == null || !password.equals(user.get("Password")))
			return reply("401", "用户名或密码错误", null);
		return reply("200", "登录成功", user);
	}

	private Map<String, Object> register(Map<String, String> q) {
		String name = value(q, "UserName");
		String password = value(q, "Password");
		if (name.isEmpty() || password.isEmpty())
			return reply("400", "用户名和密码不能为空", null);
		if (find("UserName", name) != null)
			return reply("409", "用户名已存在", null);
		long max = 0;
		for (Map<String, Object> u : users) {
			try {
				max = Math.max(max, Long.parseLong(String.valueOf(u.get("UserId"))));
			} catch (NumberFormatException e) {
				// ids that are not numbers take no part in numbering
			}
		}
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		for (String key : PUBLIC_KEYS)
			user.put(key, value(q, key));
		user.put("UserId", String.valueOf(max + 1));
		user.put("Password", password);
		users.add(user);
		return reply("200", "注册成功", user);
	}

	/** A user whose card type and number match and whose real name (or user name) is name. */
	private Map<String, Object> validUser(String cardId, String name, String cardType) {
		if (cardId.isEmpty() || name.isEmpty())
			return reply("400", "请输入证件号和姓名", null);
		for (Map<String, Object> u : users) {
			if (cardId.equals(u.get("CardId")) && cardType.equals(u.get("CardType"))
					&& (name.equals(u.get("RealName")) || name.equals(u.get("UserName"))))
				return reply("200", "验证成功", u);
		}
		return reply("404", "证件号与姓名不符", null);
	}

	/** Sets a new password for the user (by id when sent, else by phone) whose phone this is. */
	private Map<String, Object> findPassword(String userId, String phone, String password) {
		if (phone.isEmpty() || password.isEmpty())
			return reply("400", "请输入电话号码和新密码", null);
		Map<String, Object> user = userId.isEmpty() ? find("Phone", phone) : find("UserId", userId);
		if (user == null || !phone.equals(user.get("Phone")))
			return reply("404", "电话号码与用户不符", null);
		user.put("Password", password);
		return reply("200", "密码已重置", user);
	}

	/** Changes the profile values that were sent non-empty; the user is found by UserName. */
	private Map<String, Object> modifyUser(Map<String, String> q) {
		String name = value(q, "UserName");
		if (name.isEmpty())
			return reply("400", "请输入用户名", null);
		Map<String, Object> user = find("UserName", name);
		if (user == null)
			return reply("404", "用户不存在", null);
		for (String key : new String[] { "NickName", "Phone", "Signature", "Email", "Address" }) {
			if (!value(q, key).isEmpty())
				user.put(key, value(q, key));
		}
		return reply("200", "修改成功", user);
	}

	private Map<String, Object> modifyPassword(String userId, String oldPassword, String newPassword) {
		if (userId.isEmpty() || oldPassword.isEmpty() || newPassword.isEmpty())
			return reply("400", "请输入旧密码和新密码", null);
		Map<String, Object> user = find("UserId", userId);
		if (user == null)
			return reply("404", "用户不存在", null);
		if (!oldPassword.equals(user.get("Password")))
			return reply("401", "旧密码错误", null);
		user.put("Password", newPassword);
		return reply("200", "密码修改成功", user);
	}

	private Map<String, Object> find(String key, String value) {
		for (Map<String, Object> u : users)
			if (value.equals(u.get(key)))
				return u;
		return null;
	}

	private static String value(Map<String, String> q, String key) {
		String v = q.get(key);
		return v == null ? "" : v.trim();
	}

	private static Map<String, Object> reply(String status, String msg, Map<String, Object> user) {
		Map<String, Object> reply = LibraryService.status(status, msg);
		reply.put("Items", user == null ? Collections.emptyList()
				: Collections.singletonList(LibraryService.pick(user, PUBLIC_KEYS)));
		return reply;
	}
}
