/*
 * Shows alert dialogs with one OK button. Neither the back key nor a touch outside closes them.
 */
package com.seltatix.androidutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A dialog with one button that the user closes. The fatal one also finishes the activity.
 */
public class MessageBox {

	public static void show(Activity activity, String title, String message) {
		// A null listener keeps the default behaviour, where OK only closes the dialog.
		show(activity, title, message, null);
	}

	public static void showFatal(final Activity activity, String title, String message) {
		show(activity, title, message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Because the dialog cannot be cancelled, pressing OK is the only way to reach
				// this.
				activity.finish();
			}
		});
	}

	private static void show(Activity activity, String title, String message, DialogInterface.OnClickListener onClose) {
		new AlertDialog.Builder(activity)
			.setTitle(title)
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, onClose)
			.show();
	}
}
