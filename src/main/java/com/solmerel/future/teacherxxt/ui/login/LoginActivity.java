/*
 * An Activity with no screen code of its own. The tests build it to host dialogs, and an expired
 * session starts it again.
 */
package com.solmerel.future.teacherxxt.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 登录界面
 *
 */
public class LoginActivity extends Activity
{
	/**
	 * 从任意Context打开登录界面
	 */
	public static void gotoLoginUI(Context context)
	{
		Intent intent = new Intent(context, LoginActivity.class);
		// NEW_TASK lets a non-activity Context, such as the Application, start it. CLEAR_TOP drops
		// activities above an existing login screen instead of stacking another one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
}
