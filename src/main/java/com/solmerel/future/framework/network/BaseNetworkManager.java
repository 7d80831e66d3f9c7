package com.solmerel.future.framework.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.solmerel.future.framework.utils.UrlUtil;

import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * One client for all requests. The session rides on the server's cookie, kept in a
 * PersistentCookieStore. Requests sent with a Context can be cancelled by that Context. Every url
 * goes to UrlUtil.buildUrl's address, with the characters that a url can't hold encoded (client.get
 * encodes its own).
 */
public class BaseNetworkManager {
	private final AsyncHttpClient client = new AsyncHttpClient();

	public BaseNetworkManager(Context context) {
		client.setCookieStore(new PersistentCookieStore(context));
	}

	public void doGet(Context context, String url, RequestParams params, ResponseHandler.Callback callback) {
		client.get(context, UrlUtil.buildUrl(url), params, new ResponseHandler(callback));
	}

	public void doPost(Context context, String url, RequestParams params, ResponseHandler.Callback callback) {
		sendFormBound(context, url, params, callback);
	}

	/**
	 * Posts the params form-encoded.
	 */
	public RequestHandle sendForm(String url, RequestParams params, ResponseHandler.Callback callback) {
		return sendFormBound(null, url, params, callback);
	}

	public RequestHandle sendFormBound(Context context, String url, RequestParams params, ResponseHandler.Callback callback) {
		return client.post(context, address(url), params, new ResponseHandler(callback));
	}

	/**
	 * Posts the params' text as a text/plain body, empty for null.
	 */
	public RequestHandle sendText(String url, RequestParams params, ResponseHandler.Callback callback) {
		return sendTextBound(null, url, params, callback);
	}

	public RequestHandle sendTextBound(Context context, String url, RequestParams params, ResponseHandler.Callback callback) {
		StringEntity entity = new StringEntity(null == params ? "" : params.toString(), "UTF-8");
		return client.post(context, address(url), entity, "text/plain", new ResponseHandler(callback));
	}

	private static String address(String url) {
		return AsyncHttpClient.getUrlWithQueryString(true, UrlUtil.buildUrl(url), null);
	}

	public void cancelRequests(Context context, boolean mayInterruptIfRunning, CancelReason reason) {
		client.cancelRequests(context, mayInterruptIfRunning);
	}
}
