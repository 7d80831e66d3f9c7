/*
 * Turns a server error code into user text. -400 asks the user to sign in again; any other code is
 * shown as a number.
 */
package com.solmerel.future.framework.utils;

public class ErrorMessageUtil {

	public static String getMessage(int code) {
		switch (code) {
		case -400:
			return "未获取到用户信息，请重新登录";
		default:
			return "请求失败，错误码：" + code;
		}
	}
}
