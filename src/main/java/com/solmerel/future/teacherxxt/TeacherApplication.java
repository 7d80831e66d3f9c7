/*
 * Application.onCreate runs before any activity is created. So the preferences, the app info and
 * the ServiceLocator entry are all ready before the first screen sends a request.
 */
package com.solmerel.future.teacherxxt;

import android.app.Application;

import com.dorridex.marklib.manager.NetworkManager;
import com.solmerel.future.framework.core.AppInfo;
import com.solmerel.future.framework.utils.PreferenceUtil;

import app.net.client.core.ServiceLocator;

/**
 * 应用的启动：设置偏好、应用信息，并注册网络管理器
 *
 */
public class TeacherApplication extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		// Preferences must come first because UrlUtil.buildUrl reads key_server from them for
		// every request a manager sends.
		PreferenceUtil.init(this);
		AppInfo.init(this);
		// Registered under MANAGER_NETWORK, where getRequestManager and the tests look it up.
		ServiceLocator.getInstance().registerManager(ServiceLocator.MANAGER_NETWORK, new NetworkManager(this));
	}
}
