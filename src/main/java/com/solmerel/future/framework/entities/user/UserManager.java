package com.solmerel.future.framework.entities.user;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user, read from the sign-in reply.
 */
public class UserManager {
	private static final UserManager instance = new UserManager();
	private String userAccount;
	private String userUid;
	private String userId;

	public static UserManager getInstance() {
		return instance;
	}

	/**
	 * Reads account, uid and userId from the reply's data; false when it holds no user.
	 */
	public boolean parseJson(String json) {
		try {
			JSONObject data = new JSONObject(json).optJSONObject("data");
			if (data == null || TextUtils.isEmpty(data.optString("account"))) {
				return false;
			}
			userAccount = data.optString("account");
			userUid = data.optString("uid");
			userId = data.optString("userId");
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	public String getUserAccount() {
		return userAccount;
	}

	public String getUserUid() {
		return userUid;
	}

	public String getUserId() {
		return userId;
	}
}
