/*
 * Progress dialog that sets its message and whether back can cancel it, then shows itself.
 * show(message) always makes it non-cancelable.
 */
package com.solmerel.future.framework.ui.widget;

import android.app.Activity;
import android.app.ProgressDialog;

public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Activity activity) {
		super(activity);
	}

	public void show(String message) {
		showCancelable(message, false);
	}

	public void showCancelable(String message, boolean cancelable) {
		setMessage(message);
		setCancelable(cancelable);
		show();
	}
}
