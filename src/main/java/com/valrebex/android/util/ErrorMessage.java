/*
 * Alert dialog that reports an error with a single Close button and can finish a given activity
 * once it is dismissed. Each static helper logs the error, then builds, titles and shows a new
 * dialog and returns it. showInCurrentActivity posts that work onto the UI thread of the current
 * BaseActivity.
 */
package com.valrebex.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valrebex.android.base.BaseActivity;
import com.valrebex.api.support.Log;
import com.valrebex.api.support.StringUtils;
import com.valrebex.api.support.VimeoError;

public class ErrorMessage extends AlertDialog {

	public Activity activityToAbandon;
	
	public ErrorMessage(Context ctx) {
		super(ctx);
		setIcon(android.R.drawable.ic_dialog_alert);
		setButton(DialogInterface.BUTTON_NEGATIVE, "Close", new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Dismissal, by Close or otherwise, finishes activityToAbandon when one was set.
		setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (activityToAbandon != null) activityToAbandon.finish();
			}
		});
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////////
	public static ErrorMessage show(Context context, String title, String message) {
		return showAndFinish(context, title, message, null);
	}
	public static ErrorMessage showAndFinish(Context context, String title, String message, Activity activityToAbandon) {
		Log.error("error: {0}: {1}", title, message);
		ErrorMessage d = new ErrorMessage(context);
		d.setTitle(title);
		d.setMessage(message);
		d.activityToAbandon = activityToAbandon;
		d.show();
		return d;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////
	/** 
	 * Displays the supplied error in a dialog within the current activity.
	 * @param error the error to be displayed
	 * @return true if the error was displayed, false otherwise
	 */
	public static boolean showInCurrentActivity(final Throwable error) {
		// The return value only reports that a current activity existed and the dialog was queued
		// on its UI thread. With no current activity nothing is shown and false is returned.
		final BaseActivity ctx = BaseActivity.getCurrentActivity();
		boolean shown = false;
		if (ctx != null) { 
			ctx.runOnUiThread(new Runnable() { 
				public void run() { show(ctx, error); }
			});
			shown = true;
		}
		return shown;
	}
	public static ErrorMessage show(Context ctx, Throwable error) {
		return showAndFinish(ctx, error, null);
	}
	public static ErrorMessage showAndFinish(Context ctx, Throwable error, Activity activityToAbandon) {
		// The root cause is shown, not its wrapper.
		error = VimeoError.getRootCause(error);
		String title = null;
		// The title comes from a VimeoError's own title when present. Otherwise, or when that
		// title is null, the exception's class name is used.
		if (error instanceof VimeoError) 
			title = ((VimeoError)error).getTitle(); 
		if (title == null)
			title = StringUtils.classNameOf(error);
		Log.error(error);
		ErrorMessage d = new ErrorMessage(ctx);
		d.setTitle(title);
		d.setMessage(error.getMessage());
		d.activityToAbandon = activityToAbandon;
		d.show();
		return d;
	}
}
