package com.seltania.android.free.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltania.android.free.activities.utils.comm.RestClient;

class FeedbackTabAct$FeedbackSendTask extends AsyncTask {

	final FeedbackTabAct activity;

	FeedbackTabAct$FeedbackSendTask(FeedbackTabAct act) {
		super();
		activity = act;
	}

	/**
	 * Any non-null response counts as success, and an exception counts as failure.
	 */
	protected Boolean postFeedback(String... postData) {
		String response;
		
		try {
			response = RestClient.getInstance().fetch(activity, postData[0]);
			if (response == null) return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

	protected void showResult(Boolean result) {
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) activity.progressDialog.cancel();
		if (result) {
			// report sent successfully
			TextView messageView = new TextView(activity);
			messageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			messageView.setGravity(Gravity.CENTER_HORIZONTAL);
			messageView.setText(R.string.feedback_sent);
			messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
		
			new AlertDialog.Builder(activity).setIcon(R.drawable.alert_dialog_icon).setCancelable(true).setView(messageView).setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// On success, confirming the dialog closes the screen.
					activity.finish();
				}
			}).show();
			
			// The field is cleared, so the saved draft becomes empty on the next pause.
			activity.messageField.setText("");
		} else {
			activity.errorDialog.show();
		}
		
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		activity.progressDialog = new ProgressDialog(activity);
		activity.progressDialog.show();
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return postFeedback((String[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		showResult((Boolean)result);
	}
}
