/*
 * Shows a yes/no exit dialog and calls OnExitListener.onExit when it is dismissed, unless the no
 * button was used. showExitDialog builds a fresh helper for each call.
 */
package com.seltania.android.free.activities.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.view.View;

import com.seltania.android.free.R;

public class ExitDialogHelper {

	AlertDialog dialog;

	OnExitListener listener;
	
	/**
	 * Read by the dismiss listener. Any dismissal other than the no button, including a cancel by
	 * back press, leaves it true and so triggers onExit.
	 */
	boolean shouldNotify=true;

	protected ExitDialogHelper(Activity activity) {
		View view = activity.getLayoutInflater().inflate(R.layout.exit_dialog, null);
		this.dialog = new AlertDialog.Builder(activity).setView(view).create();
		
		view.findViewById(R.id.exit_dialog_yes_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		view.findViewById(R.id.exit_dialog_no_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Must be cleared before dismiss, because dismiss runs the dismiss listener that
				// reads it.
				shouldNotify=false;
				dialog.dismiss();
			}
		});
		
		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				if(shouldNotify){
					if(listener != null) {
						listener.onExit();
					}
				}
			}
		});
		
	}

	public static void showExitDialog(Activity activity, OnExitListener listener) {
		ExitDialogHelper exitDialogHelper = new ExitDialogHelper(activity);
		exitDialogHelper.setListener(listener);
		exitDialogHelper.show();
	}

	protected void show() {
		this.dialog.show();
	}

	protected void setListener(OnExitListener listener) {
		this.listener = listener;
	}

	public static interface OnExitListener{
		public void onExit();
	}
}
