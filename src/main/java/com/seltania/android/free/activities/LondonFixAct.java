/*
 * Shows London fix rows for a date picked on a DatePicker. The picker's listener and clampDate
 * both reset any date after rev (the moment of onCreate) or before 1968 to rev; clampDate then
 * calls adjustToBusinessDay, which moves weekends back to Friday, updates the labels and starts a
 * LondonFixDataTask with the date put into urlTemplate. The task fetches text off the UI thread,
 * and showResult splits it into rows for a SeltaniaLondonAdapter. onResume runs clampDate after a
 * delay when a network is connected and otherwise shows errorDialog.
 */
package com.seltania.android.free.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.seltania.android.free.activities.alerts.Constants;
import com.seltania.android.free.activities.utils.ApplicationResources;
import com.seltania.android.free.activities.utils.CommonValues;
import com.seltania.android.free.activities.utils.SeltaniaLondonAdapter;
import com.seltania.android.free.activities.utils.NetworkUtil;
import com.seltania.android.free.activities.utils.comm.RestClient;
import com.seltania.android.free.activities.utils.config.ConfigData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LondonFixAct extends MenuActivity implements View.OnClickListener
{

	/**
	 * Reference to this activity, used inside the anonymous listeners where this means the
	 * listener.
	 */
	Activity activity;
	SimpleDateFormat df;
	/**
	 * Row strings handed to SeltaniaLondonAdapter; showResult replaces the array after each fetch.
	 */
	String[] rows = new String[4];
	InputMethodManager imm;
	ProgressBar progressBar;
	TextView dateText;
	DatePicker datePicker;
	ListView listView;
	/**
	 * Picked date after weekend adjustment; adjustToBusinessDay rebuilds it from the picker on
	 * each call.
	 */
	private Calendar display;
	/**
	 * testingCalendar holds the candidate date for range checks; rev stays at the time of onCreate
	 * and is the latest date allowed.
	 */
	Calendar testingCalendar, rev;
	NotificationManager mNotificationManager;
	String urlTemplate, response, selectedDate;
	LondonFixDataTask dataTask;
	AlertDialog errorDialog;
	private Date today;

	private Button refreshButton;
	private TextView titleText, messageText;
	private ImageButton backButton;
	/**
	 * Stops the nested onDateChanged call fired by updateDate from resetting the picker again.
	 */
	int failCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		super.onCreate(savedInstanceState);
		activity = this;
		// Set before the layout is inflated and the date format is built, so default-locale text
		// follows the app's locale.
		Locale.setDefault(CommonValues.getLocale(this));
		setContentView(R.layout.londonfix);
		df = new SimpleDateFormat(getString(R.string.dateFormat), CommonValues.getLocale(this));
		progressBar = (ProgressBar) findViewById(R.id.main_profile_progress);
		dateText = (TextView) findViewById(R.id.dateText);
		messageText = (TextView) findViewById(R.id.messageText);
		refreshButton = (Button) findViewById(R.id.refreshButton);
		datePicker = (DatePicker) findViewById(R.id.datePicker);
		listView = (ListView) findViewById(R.id.londonFixLst);
		titleText = (TextView) findViewById(R.id.main_profile_name);
		backButton = (ImageButton) findViewById(R.id.main_profile_back);

		backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// A non-zero londonIndex clears the shared login and group state in Constants and
				// reopens HomeAct with that index; zero falls back to the normal back action.
				final int index = getIntent().getIntExtra("londonIndex",0);
				if(index!=0) {
					Constants.lastSelection = 4;
					Log.e("LONDON FIX arrow back LondonF", "index is " + index);
					Constants.groupIndex = null;
					Constants.offlineMode = false;
					Constants.retryCount = 0;
					Constants.loggedIn = false;
					Intent intent = new Intent(getApplicationContext(), HomeAct.class);
					intent.putExtra("londonIndex",index);
					// Start the Intent
					startActivity(intent);
					finish();
				}else {
					onBackPressed();
				}
            }
        });
		titleText.setText(R.string.tab5_title);
		progressBar.setVisibility(View.INVISIBLE);
		display = Calendar.getInstance();
		testingCalendar = Calendar.getInstance();
		rev = Calendar.getInstance();
		// Later calls replace *DATE* with the picker's date as year-month-day, month 1-based and
		// not zero-padded, so March 7 gives -3-7 after the year.
		urlTemplate = ConfigData.getInstance(this).getMiscData(this).getBaseUrl()+getResources().getString(R.string.businessDays)
				+"apikey=YOUR_API_KEY";

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		errorDialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.appicon)
				.setTitle(R.string.appName)
				.setMessage(R.string.networkError)
				.setCancelable(true)
				.setNeutralButton(android.R.string.ok, null).create();

		today = new Date();
		// Date.getYear counts from 1900 and getMonth is 0-based, which matches the 0-based month
		// DatePicker.init expects.
		datePicker.init(today.getYear() + 1900, today.getMonth(), today.getDate(),
						new DatePicker.OnDateChangedListener() {
							public void onDateChanged(DatePicker view,
							                          int year, int monthOfYear, int dayOfMonth) {
								// Only the date fields change; the time of day stays as it was
								// when testingCalendar was created.
								testingCalendar.set(year, monthOfYear, dayOfMonth);
								try {
									// a date after today or before 1968 is reset to today
									if (rev.compareTo(testingCalendar) == -1 ||
											year < 1968) {
										try {
											selectedDate = df
													.format(rev.getTime());
											// The corrected date reaches dateText only after 800
											// ms, posted on the UI thread.
											Handler handler = new Handler();
											handler.postDelayed(
													new Runnable() {
														public void run() {
															dateText.refreshDrawableState();
															dateText.setText(selectedDate);
														}
													}, 800);

											try {
												// updateDate fires this listener again; failCount
												// keeps that nested call from resetting once more.
												if (failCount <= 0) {
													failCount++;
													try {
														datePicker
																.updateDate(rev.get(Calendar.YEAR),
																		rev.get(Calendar.MONTH),
																		rev.get(Calendar.DAY_OF_MONTH));
														// Reset to 0 once the update succeeds, so the next
														// out-of-range pick is corrected again.
														failCount = 0;
													} catch (Exception e) {
														failCount++;
														NetworkUtil.restartApp(activity.getBaseContext());
														e.printStackTrace();
													}
												} else {
													Log.e("The london fix number called picker:", "" + failCount);
												}
											} catch (Exception e) {
												NetworkUtil.restartApp(activity);
											}
										} catch (Exception e) {
											finish();
										}

										// A fetch starts here only when the date was out of range
										// and reset; an in-range pick loads nothing until
										// clampDate runs.
										if (ApplicationResources.isNetworkConnected(LondonFixAct.this)) {
											dataTask = new LondonFixDataTask(LondonFixAct.this);
											dataTask.execute(urlTemplate.replace(
													"*DATE*",
													datePicker.getYear() + "-"
															+ (datePicker.getMonth() + 1) + "-"
															+ datePicker.getDayOfMonth()));
										} else {
											if (!errorDialog.isShowing())
												try {
													errorDialog.show();
												} catch (WindowManager.BadTokenException e) {
													e.printStackTrace();
												}
										}
									}
								} catch (Resources.NotFoundException e){
									e.printStackTrace();
								}
							}
						});

		refreshButton.setOnClickListener(this);
	}

	public void onClick(View v)
	{
		// Refresh runs the same range check, weekend adjustment and fetch as a resume.
		if (v.getId() == refreshButton.getId())
		{
			clampDate();
		}
	}

	@Override
	protected void onResume()
	{
		Constants.retryCount = 0;

		Locale.setDefault(CommonValues.getLocale(this));

		if (ApplicationResources.isNetworkConnected(this))
		{
			// Clamps and fetches 1200 ms after resuming, only while a network is connected.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					clampDate();
				}
			}, 1200);

		} else
		{
			if (!errorDialog.isShowing())
				try {
					errorDialog.show();
				} catch (WindowManager.BadTokenException e) {
					e.printStackTrace();
					// If the dialog cannot be shown, the resume ends here and skips the tab host
					// and failedAttempts handling below.
					super.onResume();
					return;
				}
		}
		try{
			// A parent that is not HomeAct throws ClassCastException, which the catch below only
			// prints.
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
					&& getParent()!=null
					&& ((HomeAct)getParent()).getTabHost()!=null)
				((HomeAct)getParent()).getTabHost().setVisibility(View.VISIBLE);
		}catch(Exception ex){
			ex.printStackTrace();
		}

		super.onResume();

		if (NetworkUtil.getNetworkType(this) != NetworkUtil.noNetworkType)
		{
			// With group 6 in the homescreen bundle, failedAttempts drops by one and the extra is
			// removed so a later resume does not drop it again.
			if (Constants.failedAttempts.get() > 0 && getIntent().hasExtra("homescreen"))
			{
				Constants.regInfoEntered = true;
				Constants.showRegInfo = false;
				Bundle b = getIntent().getBundleExtra("homescreen");
				if (b != null)
					if (b.getInt("group") == 6)
						{Constants.failedAttempts.getAndDecrement();getIntent().removeExtra("homescreen");}
			}
		} else
		{
			// With no network, pending notifications are cancelled and failedAttempts goes back to
			// 0.
			Toast.makeText(this, "Communication error", Toast.LENGTH_LONG).show();
			mNotificationManager.cancelAll();
			Constants.failedAttempts.set(0);

		}
	}


	/**
	 * Used by refresh and onResume; out-of-range dates go back to rev, and adjustToBusinessDay
	 * always runs after, so each call ends in a fetch or the error dialog.
	 */
	final void clampDate()
	{
		imm.hideSoftInputFromWindow(datePicker.getWindowToken(), 0);	//try to close the keyboard
		datePicker.setVisibility(View.INVISIBLE);
		datePicker.setVisibility(View.VISIBLE);

		testingCalendar.set(
				datePicker.getYear(),
				datePicker.getMonth(),
				datePicker.getDayOfMonth());

		if (rev.compareTo(testingCalendar) == -1 || datePicker.getYear() < 1968)
		{
			selectedDate = df.format(rev.getTime());
			dateText.setText(selectedDate);
			// This date is in range, so the listener this may fire makes no further reset.
			datePicker.updateDate(
					rev.get(Calendar.YEAR),
					rev.get(Calendar.MONTH),
					rev.get(Calendar.DAY_OF_MONTH));
		}

		adjustToBusinessDay();
		datePicker.invalidate();
	}

	private void adjustToBusinessDay()
	{
		display.set(datePicker.getYear(), datePicker.getMonth(),
				datePicker.getDayOfMonth());

		// weekend dates are moved back to the preceding Friday
		if (display.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
		{
			// roll changes the day without touching the year, so Saturday 1 January becomes 31
			// December of the same year; the year roll below then moves it to the previous year.
			display.roll(Calendar.DAY_OF_YEAR, false);
			if (display.get(Calendar.DAY_OF_MONTH) == 31 &&
					display.get(Calendar.MONTH) == Calendar.DECEMBER)
			{
				display.roll(Calendar.YEAR, false);
			}

			messageText.setText(R.string.tabFull5_fri);

		} else if (display.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
		{
			// Sunday minus two days is Friday.
			display.add(Calendar.DAY_OF_YEAR, -2);
			if (display.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
			{
				display.roll(Calendar.DAY_OF_YEAR, false);
				if (display.get(Calendar.DAY_OF_MONTH) == 31 &&
						display.get(Calendar.MONTH) == Calendar.DECEMBER)
				{
					display.roll(Calendar.YEAR, false);
				}
			}

			messageText.setText(R.string.tabFull5_fri);

		} else
		{
			// Weekday dates stay as picked and get the plain message.
			messageText.setText(getResources().getString(R.string.tabFull5));
		}

		// If this changes the date, the picker's listener runs, but it fetches only for
		// out-of-range dates.
		datePicker.updateDate(
				display.get(Calendar.YEAR),
				display.get(Calendar.MONTH),
				display.get(Calendar.DAY_OF_MONTH));	//update the datePicker

		datePicker.setVisibility(View.INVISIBLE);
		datePicker.setVisibility(View.VISIBLE);

		selectedDate = df.format(display.getTime());
		dateText.setText(selectedDate);

		if (ApplicationResources.isNetworkConnected(this))
		{
			dataTask = new LondonFixDataTask(this);
			// Fetches for the adjusted date, so weekend picks load Friday's rows.
			dataTask.execute(urlTemplate.replace("*DATE*",
					datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-"
							+ datePicker.getDayOfMonth()));
		} else
		{
			if (!errorDialog.isShowing())
				try {
					errorDialog.show();
				} catch (WindowManager.BadTokenException e) {
					e.printStackTrace();
				}
		}
	}


	/**
	 * Fetches the rows for one URL in doInBackground and fills the list in onPostExecute; the
	 * progress bar shows from onPreExecute until showResult ends.
	 */
	class LondonFixDataTask extends AsyncTask<String, Void, String>
	{
		LondonFixAct activity;

		LondonFixDataTask(LondonFixAct activity)
		{
			this.activity = activity;
		}

		protected String fetchData(String... params)
		{
			try
			{
				// params[0] is the full URL built from urlTemplate; any exception makes the result
				// null.
				activity.response = RestClient.getInstance().fetch(activity, params[0]);
			} catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
			return activity.response;
		}

		protected void showResult(String response)
		{
			if (response != null)
			{
				// The response is one row per line; fewer than four lines get "NA" placeholder
				// rows in slots 2 and 3, and in slot 1 too when there is a single line.
				String temp[] = response.split("\\n");
				// An empty response splits into one empty string, so temp[0] always exists.
				if (temp.length < 4)
				{
					activity.rows = new String[4];
					rows[0] = temp[0];
					rows[1] = temp.length > 1 ? temp[1] : " , ,NA";
					rows[2] = " , ,NA,NA";
					rows[3] = " , ,NA,NA";
				} else
				{
					activity.rows = temp;
				}
				listView.setAdapter(new SeltaniaLondonAdapter(
						activity, rows));
				// The static hasUnavailable flag is read after the adapter is built; 0 swaps the
				// date label for noInfoDate.
				if (SeltaniaLondonAdapter.hasUnavailable == 0)
				{
					dateText.setText(R.string.noInfoDate);
				}
			} else
			{
				dateText.setText(R.string.noInfoDate);
				// A failed fetch shows placeholder rows and the noInfoDate label.
				activity.rows = new String[]{" , ,NA,NA",
						" , ,NA",
						" , ,NA,NA",
						" , ,NA,NA"};
				listView.setAdapter(new SeltaniaLondonAdapter(
						activity, rows));
			}

			// Hidden on both paths, so a failed fetch does not leave the bar spinning.
			progressBar.setVisibility(View.INVISIBLE);
		}

		@Override
		protected String doInBackground(String... params)
		{
			return fetchData(params);
		}

		@Override
		protected void onPostExecute(String result)
		{
			showResult(result);
		}

		@Override
		protected void onPreExecute()
		{
			progressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

	}

    @Override
    protected void onPause(){
        // Leaving without finishing while failedAttempts is positive drops the homescreen extra,
        // so the next onResume does not decrement it again.
        if(!isFinishing()){
            if(Constants.failedAttempts.get() > 0){
                final Intent intent = getIntent();
                intent.removeExtra("homescreen");
                setIntent(intent);
            }
        }
        super.onPause();
    }
}
