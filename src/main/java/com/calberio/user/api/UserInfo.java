/*
 * Parses the server's JSON answer into the user's fields, with the shape depending on the bind
 * flag. Each entry of the "binds" array becomes a BindInfo. Types 1, 2, 4 and 5 also copy their id
 * into a dedicated field. A JSONException is printed and caught, so fields not yet read keep their
 * defaults.
 */
package com.calberio.user.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cloud user, built from the server's answer and kept on the phone by UserApiImpl. Bind
 * types: 0 phone, 1 QQ, 2 WeChat, 3 email, 4 Facebook, 5 Twitter.
 */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userId;
	private String userName;
	private String token;
	private long expired;
	private String mobile;
	private String email;
	private String avatar;
	private String qId;
	private String weId;
	private String fId;
	private String tId;
	private boolean password_had_set;
	/**
	 * Created here so the list is never null, even when parsing fails before any bind is read.
	 */
	private List<BindInfo> bindInfos = new ArrayList<BindInfo>();

	/**
	 * message is the whole answer {code, result}. A login answer's result holds token, expired
	 * and user; with bind true (the answer of a bind call) the result is the user itself.
	 */
	public UserInfo(String message, boolean bind) {
		try {
			// A missing "result" throws at once, leaving every field null, 0 or false.
			JSONObject result = new JSONObject(message).getJSONObject("result");
			JSONObject user = result;
			if (!bind) {
				// Absent keys give null instead of a default string. A missing "expired" gives 0.
				token = result.optString("token", null);
				expired = result.optLong("expired");
				// A login answer without "user" throws here, after token and expired are already
				// set, so only those two are filled.
				user = result.getJSONObject("user");
			}
			userId = user.optString("userid", null);
			userName = user.optString("username", null);
			mobile = user.optString("mobile", null);
			email = user.optString("email", null);
			avatar = user.optString("avatar", null);
			// False when the key is absent.
			password_had_set = user.optBoolean("password_had_set");
			JSONArray binds = user.optJSONArray("binds");
			// A missing "binds" array gives null, and the loop then runs zero times.
			for (int i = 0; binds != null && i < binds.length(); i++) {
				JSONObject b = binds.getJSONObject(i);
				// "type" is required. An entry without an int type throws and ends the loop,
				// keeping the entries added before it.
				BindInfo info = new BindInfo(b.getInt("type"), b.optString("id"), b.optString("name"),
						b.optString("headUrl"));
				bindInfos.add(info);
				// Types 0 and 3 are kept only in bindInfos. When two entries share a type, the
				// later one overwrites the field, while getBindInfoByType returns the earlier one.
				switch (info.getType()) {
				case 1:
					qId = info.getId();
					break;
				case 2:
					weId = info.getId();
					break;
				case 4:
					fId = info.getId();
					break;
				case 5:
					tId = info.getId();
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Linear search that returns the first entry of the given type, or null when there is none.
	 */
	public BindInfo getBindInfoByType(int type) {
		for (BindInfo info : bindInfos) {
			if (info.getType() == type) {
				return info;
			}
		}
		return null;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getExpired() {
		return expired;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public boolean isPassword_had_set() {
		return password_had_set;
	}

	public void setPassword_had_set(boolean password_had_set) {
		this.password_had_set = password_had_set;
	}

	public String getqId() {
		return qId;
	}

	public void setqId(String qId) {
		this.qId = qId;
	}

	public String getWeId() {
		return weId;
	}

	public void setWeId(String weId) {
		this.weId = weId;
	}

	public String getfId() {
		return fId;
	}

	public void setfId(String fId) {
		this.fId = fId;
	}

	public String gettId() {
		return tId;
	}

	public void settId(String tId) {
		this.tId = tId;
	}

	/**
	 * One account of another platform bound to this user.
	 */
	public static class BindInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		private int type;
		private String id;
		private String name;
		private String headUrl;

		public BindInfo(int type, String id, String name, String headUrl) {
			this.type = type;
			this.id = id;
			this.name = name;
			this.headUrl = headUrl;
		}

		public int getType() {
			return type;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getHeadUrl() {
			return headUrl;
		}
	}
}
