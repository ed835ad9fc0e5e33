/*
 * Collects feedback as an optional email address, a message and a topic, validates them and posts
 * them to a service URL on a background task. The send button and the keyboard's send action both
 * run NetworkUtil.validateEmailField first and then sendFeedback. sendFeedback checks the address
 * shape and the message, fills the NUMBER, EMAIL and MESSAGE placeholders of a URL template
 * resource and starts FeedbackSendTask. The task shows a progress dialog and fetches the URL
 * through RestClient; on success it shows a dialog whose OK button finishes the activity. The
 * message draft survives pauses through SharedPreferences.
 */
package com.seltania.android.free.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.seltania.android.free.activities.utils.ApplicationResources;
import com.seltania.android.free.activities.utils.NetworkUtil;
import com.seltania.android.free.activities.utils.comm.RestClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FeedbackTabAct extends MenuActivity implements View.OnClickListener {

	private String savedMessage = "";
	private Button sendButton;
	private Spinner topicSpinner;
	private String[] topics;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	EditText emailField;
	EditText messageField;


	AlertDialog.Builder errorDialog;
	ProgressDialog progressDialog;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_tab);
		sendButton = (Button) findViewById(R.id.sendFeedbackButton);
		emailField = (EditText) findViewById(R.id.emailTextField);
		emailField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		messageField = (EditText) findViewById(R.id.messageTextField);
		topicSpinner = (Spinner) findViewById(R.id.subjectSpinner);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		errorDialog = new AlertDialog.Builder(FeedbackTabAct.this).setIcon(R.drawable.alert_dialog_icon)
		.setMessage(R.string.errorMessage)
		.setCancelable(true)
		.setNeutralButton(android.R.string.ok, null);


		prefs = getSharedPreferences("feedbackPrefernces", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		sendButton.setOnClickListener(FeedbackTabAct.this);
		
		topics = getResources().getStringArray(R.array.suggest_new_section_topics);
		ArrayAdapter<String> topicsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, topics);
		topicsAdapter.setDropDownViewResource(R.layout.spinner_item);
		topicSpinner.setAdapter(topicsAdapter);
		if (getIntent().hasExtra("suggestions"))
		{
			// The suggestions extra preselects the third topic, which also changes the NUMBER that
			// is sent.
			topicSpinner.setSelection(2);
		}
		messageField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				if(actionId == EditorInfo.IME_ACTION_SEND) {
					if (NetworkUtil.validateEmailField(emailField, getString(R.string.allow_report_email_address_prompt_no), getString(R.string.allow_report_content_ok))) sendFeedback();
				}
				// Returning false does not consume the action, so the default handling still runs.
				return false;
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.sendFeedbackButton:
		if (NetworkUtil.validateEmailField(emailField, getString(R.string.allow_report_email_address_prompt_no), getString(R.string.allow_report_content_ok))) sendFeedback();
		break;
		}
	}

	/**
	 * Gather data from input fields, validate it and then send feedback on success validation.
	 */
	final void sendFeedback() {

		// hide software keyboard
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden before any dialog appears.
		imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);

		boolean sendActivated = false;
		String errString = "";
		String senderAddress = emailField.getText().toString();
		String message = "";
		try {
			// The message is encoded before the checks, so the length tests below count the
			// encoded text; an empty field stays empty.
			message = URLEncoder.encode(messageField.getText().toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		senderAddress = senderAddress.trim();
		// This is the last '.' position, or -1. substring on it only runs after the check that a
		// '.' exists, because || stops at the first true test.
		int domainEx = senderAddress.lastIndexOf('.');
		// An empty address with a message is sent as "anonymous".
		if (senderAddress.equals("") && message.length() > 0) {
			sendActivated = true;
			senderAddress = "anonymous";
		} else if (senderAddress.length() > 0) {
			if(	senderAddress.indexOf('@') == -1  || senderAddress.indexOf('@') == 0	// '@' must exist and not be the first char
				|| senderAddress.indexOf('.') == -1  ||  senderAddress.substring(domainEx).length() < 2) {	// check domain min 1 char
				errString += (getString(R.string.field_empty_error) + " ");
			} else {
				if (senderAddress.lastIndexOf('@') > senderAddress.lastIndexOf('.') // . should be after @
					|| senderAddress.substring(senderAddress.lastIndexOf('@'), senderAddress.lastIndexOf('.')).length() < 2) {	// at least 1 char between '@' and the last '.'
				errString += (getString(R.string.field_empty_error) + " ");
				} else {
					if (message == null || message.length() < 1) {
						errString += getString(R.string.message_is_empty);
					} else {
						sendActivated = true;
					}
				}
			}
		} else {
			// Reached only when the address and the message are both empty, so it reports the
			// empty message.
			if (message == null || message.length() < 1) {
				errString += getString(R.string.message_is_empty);
			} else {
				sendActivated = true;
			}
		}

		if (sendActivated) {
			if (ApplicationResources.isNetworkConnected(FeedbackTabAct.this)) {
				try {
					// NUMBER is the topic position plus 12, so the first topic gives 12 and the
					// third gives 14. The address is encoded here, while the message already was.
					String urlPost = getString(R.string.feedback_service_url)
							.replace("NUMBER", "" + (topicSpinner.getSelectedItemPosition() + 1 + 11))
							.replace("EMAIL", URLEncoder.encode(senderAddress, "UTF-8"))
							.replace("MESSAGE", message);
					// execute receives the String array itself as its parameter array, which
					// doInBackground casts back.
					new FeedbackSendTask(this).execute(new String[]{urlPost});
				} catch (NullPointerException | UnsupportedEncodingException e) {
					errorDialog.show();
					e.printStackTrace();
				}
			} else {
				errorDialog.show();
			}
		} else {
			// errString holds the address or empty-message text gathered above.
			new AlertDialog.Builder(FeedbackTabAct.this).setIcon(R.drawable.alert_dialog_icon)
			.setMessage(errString)
			.setCancelable(true)
			.setNeutralButton(android.R.string.ok, null)
			.show();
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {		
		menu.add(0, 3, 0, R.string.prefrenceSetting).setIcon(android.R.drawable.ic_menu_preferences);		
		menu.add(0, 4, 0, R.string.about_menu).setIcon(android.R.drawable.ic_menu_info_details);
			return true;
	}

	@Override
	protected void onPause() {
		// The dialog is cancelled and dropped on pause so it is not left showing; showResult
		// checks it for null before touching it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
			progressDialog = null;
		}
		// The draft is committed synchronously on every pause, and onResume puts the text back
		// into the field.
		prefsEditor.putString("messageBoxText", messageField.getText().toString());
		prefsEditor.commit();
		super.onPause();
	}

	@Override
	protected void onResume() {
		savedMessage = prefs.getString("messageBoxText", "");
		messageField.setText(savedMessage);
		super.onResume();
	}

	static class FeedbackSendTask extends AsyncTask {

		final FeedbackTabAct activity;

		FeedbackSendTask(FeedbackTabAct act) {
			super();
			activity = act;
		}

		protected Boolean postFeedback(String... postData) {
			String response;
		
			try {
				response = RestClient.getInstance().fetch(activity, postData[0]);
				// A null response counts as failure, as does any exception.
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
						activity.finish();
					}
				}).show();
			
				// The field is cleared while the dialog is open, so the pause caused by finishing
				// stores an empty draft.
				activity.messageField.setText("");
			} else {
				activity.errorDialog.show();
			}
		
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the fetch; the dialog is stored on the activity so
			// onPause and showResult can cancel it.
			activity.progressDialog = new ProgressDialog(activity);
			activity.progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// Runs off the UI thread, so only the network fetch happens here.
			return postFeedback((String[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			// Back on the UI thread with the Boolean from postFeedback.
			showResult((Boolean)result);
		}
	}
}
