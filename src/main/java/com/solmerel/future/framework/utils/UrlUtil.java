package com.solmerel.future.framework.utils;

import android.text.TextUtils;

public class UrlUtil {

	public static String appendQuery(String url, String query) {
		if (TextUtils.isEmpty(query)) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + query;
	}

	/**
	 * The address a request goes to: the server set in the preference key_server (such as
	 * http://127.0.0.1:8480) takes the place of the url's scheme and host; without it the url is
	 * unchanged.
	 */
	public static String buildUrl(String url) {
		String server = PreferenceUtil.getString("key_server", "");
		int hostStart = url.indexOf("://");
		if (TextUtils.isEmpty(server) || hostStart < 0) {
			return url;
		}
		int pathStart = url.indexOf('/', hostStart + 3);
		return server + (pathStart < 0 ? "" : url.substring(pathStart));
	}
}
