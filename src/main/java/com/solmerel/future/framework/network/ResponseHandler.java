package com.solmerel.future.framework.network;

import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * Turns the server's envelope {"code":0,"msg":"…","data":…} into Callback calls: code 0 gives
 * onSuccess with the body's text, any other code onFailure(code, msg). An HTTP failure gives
 * onFailure(status, the server's text), null where the server gave none.
 */
public class ResponseHandler extends TextHttpResponseHandler {
	private final Callback callback;

	public interface Callback {
		void onSuccess(Object o);

		void onFailure(int code, String message);
	}

	public ResponseHandler(Callback callback) {
		this.callback = callback;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		if (null == callback) {
			return;
		}
		try {
			JSONObject json = new JSONObject(responseString);
			int code = json.getInt("code");
			if (0 == code) {
				callback.onSuccess(responseString);
			} else {
				callback.onFailure(code, json.optString("msg"));
			}
		} catch (JSONException e) {
			callback.onFailure(statusCode, e.getMessage());
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		if (null != callback) {
			callback.onFailure(statusCode, responseString);
		}
	}
}
