/*
 * Shows a toast, using the long length only for durations over 2000 ms. Exactly 2000 gives the
 * short length.
 */
package com.solmerel.future.framework.ui.widget;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void show(Context context, String text, int milliseconds) {
		Toast.makeText(context, text, milliseconds > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
