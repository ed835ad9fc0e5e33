/*
 * Turns incoming alert broadcasts into status-bar notifications. onReceive copies the fields of
 * the intent's "homescreen" bundle into static fields of Constants, then calls chooseIcon to set
 * Constants.notificationIcon. It then calls showCompatNotification below API 15 or
 * showModernNotification otherwise; both read that icon, so chooseIcon must run first. Each show
 * method cleans the alert URL and decides whether the alert opens a web page (type containing
 * "ext") or an in-app screen. It builds the target intent with group and index extras, wraps it in
 * a PendingIntent and posts it under an ID taken from the shared Constants.failedAttempts counter.
 * Broadcasts without the bundle only reset that counter to 0.
 */
package com.seltania.android.free.activities.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.seltania.android.free.R;
import com.seltania.android.free.activities.Currencies;
import com.seltania.android.free.activities.FlashAct;
import com.seltania.android.free.activities.HomeAct;
import com.seltania.android.free.activities.HomeTab;
import com.seltania.android.free.activities.LondonFixAct;
import com.seltania.android.free.activities.alerts.Constants;
import com.seltania.android.free.activities.alerts.MessageCategory;

/**
 * Every alert field this receiver uses is read back from Constants after onReceive stores it. The
 * show methods use the intent and extras fields as scratch space and overwrite both on every call
 * before reading them.
 */
public class messageReceiver extends BroadcastReceiver {

	/**
	 * Target of the notification tap. Within a call it is always assigned before it is read:
	 * either in the external-link block, or, for in-app alerts, to HomeTab and then possibly to
	 * the category's activity.
	 */
	Intent intent = null;
	/**
	 * Bundle later attached under the "homescreen" key. It is only created on the in-app path,
	 * where each category branch may replace it with a fresh bundle holding its own group and
	 * index.
	 */
	Bundle extras = null;
	int counter = 0;
	/**
	 * Starts at the counter's value when the receiver is constructed. It is replaced by the
	 * incremented counter just before each notify, so that first value is never used for posting.
	 */
	int notificationId = Constants.failedAttempts.get();
	/**
	 * Platform builder used only by showModernNotification, which assigns a new one before each
	 * use.
	 */
	Notification.Builder builder;

	/**
	 * Looked up from whichever context the current broadcast supplied, on each call.
	 */
	public NotificationManager getNotificationManager(Context context) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return manager;
	} // end method getNotificationManager() 

	/**
	 * Builds and posts the notification with NotificationCompat on devices below API 15. onReceive
	 * passes the Constants fields it has just stored, with alertChange as deviceNameOverride.
	 */
	public void showCompatNotification(Context context, String type,
			String symbol, String form_url, String text,
			MessageCategory category, String title, String deviceNameOverride) {

		Constants.retryCount = 0;

        // A non-null URL replaces the stored one, while a null URL reuses the last stored
        // Constants.alertUrl, so an alert without a URL inherits the previous alert's link. If
        // both are null, the contains call below throws and onReceive catches and logs the
        // exception.
        if(form_url != null){
            Constants.alertUrl = form_url;
        } else {
            form_url = Constants.alertUrl;
        }

        // Only values containing a comma are cleaned. With two or more fields the trimmed second
        // field is kept, e.g. "label, target, more" gives "target". With one field, as for
        // "target,", split drops the trailing empty field and form_url stays "target," for the
        // index cut below.
        if(form_url.contains(",")){
            String[] parts = form_url.split(",");
            if(parts.length > 1){
                form_url = parts[1].trim();
            }
            int inx = form_url.indexOf(",");
            Log.e("MessageReceiver", "inxed is: " + inx);
            // After a field has been taken no comma remains, so this cut only acts when the split
            // left form_url as it was. For example, "target," is cut to "target", while a lone ","
            // splits into no fields, has index 0 and stays ",".
            if(inx > 0){
                form_url = form_url.substring(0, inx);
            }
            // The cleaned value must be stored because the length check, the News_URL extras and
            // the external intent below all read Constants.alertUrl rather than form_url.
            Constants.alertUrl = form_url;
            Log.e("MessageReceiver", "url iafter splitting in receiver is " +Constants.alertUrl);
        }

		Log.e("MessageReceiver", "Inside BASIC Value of form_url is " + form_url + "\nValue of type is "+ type);
		Log.e("MessageReceiver", "INSIDE BASIC value of category.getvalue is " + category.getValue());


		if (category != null) {
			// A news alert (category value 5) whose symbol mentions breaking or video is forced to
			// the external type, in both the local type and Constants.alertType, so the checks
			// below route it to a web link. symbol must be non-null here or toLowerCase throws.
			if ((category.getValue() == 5)
					&& (symbol.toLowerCase().contains("breaking") || symbol
							.toLowerCase().contains("video"))) {
				type = "ext";
				Constants.alertType = "ext";
				Log.e("MessageReceiver", "Type is ext");
				Log.e("MessageReceiver", "INSIDE Basic TEXT =======Value of form_url is " + form_url + "\nValue of type is ext" + "\n" + "value of pdType: " + category.getValue());
			}
		}

		// if we are handling a news message, we may want to launch the article
		// / video on the web.
		if (Constants.alertType.toLowerCase().contains("ext")) {
			// video or article URL provided.
			try {
				// Inside the external branch, the commentary, press and news-source keywords
				// switch the alert back to internal, so those alerts open in the app's news
				// screen. The enclosing test reads Constants.alertType, which may already hold
				// "ext" from the bundle even when the category is not 5.
				if(symbol != null){
					if (symbol.toLowerCase().contains("commentar") || symbol.toLowerCase().contains("seltania news") || symbol.toLowerCase().contains("press")) {
						type = "int";
						Constants.alertType = "int";
					}
				}
				// ACTION_VIEW is used only when the stored URL is longer than 4 characters; e.g.
				// "ab.c" (4 characters) gets an empty Intent instead. The test reads
				// Constants.alertUrl and the parsed value is form_url, but the steps above keep
				// the two equal.
				if (Constants.alertUrl != null
						&& Constants.alertUrl.length() > 4)
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(form_url));
				else {
					intent = new Intent();
					Log.e("MessageReceiver", "Inside try if =======sType is ext and URL:" + form_url);
				}

			} catch (Exception ex) {
				intent = new Intent();
			}
			
		}

		// In-app path: the default target is HomeTab with an empty bundle, and type becomes "int"
		// so every later external check is false. The category switch below may retarget the
		// intent and replace the bundle.
		if (!Constants.alertType.toLowerCase().contains("ext")) {

			intent = new Intent(context, HomeTab.class);
			extras = new Bundle();
			type = "int";

			// Values 1 to 5 select spot prices, currencies, HomeAct with pdType 3, LondonFixAct
			// and news. Any other value keeps HomeTab with the empty bundle, and a null category
			// throws here.
			switch (category.getValue()) {
			case 1: // spot prices

				// Symbols are matched by substring on the lower-cased text and the first match
				// wins, e.g. "Gold/Silver" selects gold with group 0, index 1. Metals map to group
				// 0 indices 1 to 5 and group 1 indices 101 to 106, and oil to group 2 index 201.
				// An unmatched symbol leaves the bundle empty and adds no flags.
				if (symbol.toLowerCase().contains("gold")) {
					extras.putInt("group", 0);
					extras.putInt("index", 1);
					// Constants.groupIndex and itemIndex repeat the bundle values for code that
					// reads the shared fields instead of the intent.
					Constants.groupIndex = 0;
					Constants.itemIndex = 1;
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				} else if (symbol.toLowerCase().contains("silver")) {
					extras.putInt("group", 0);
					extras.putInt("index", 2);
					Constants.groupIndex = 0;
					Constants.itemIndex = 2;
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				} else if (symbol.toLowerCase().contains("platinum")) {
					extras.putInt("group", 0);
					extras.putInt("index", 3);
					Constants.groupIndex = 0;
					Constants.itemIndex = 3;
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				} else if (symbol.toLowerCase().contains("palladium")) {
					extras.putInt("group", 0);
					extras.putInt("index", 4);
					Constants.groupIndex = 0;
					Constants.itemIndex = 4;
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				} else if (symbol.toLowerCase().contains("rhodium")) {
					extras.putInt("group", 0);
					extras.putInt("index", 5);
					Constants.groupIndex = 0;
					Constants.itemIndex = 5;
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				} else if (symbol.toLowerCase().contains("copper")) {
					extras.putInt("group", 1);
					extras.putInt("index", 101);
					Constants.groupIndex = 1;
					Constants.itemIndex = 101;
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				} else if (symbol.toLowerCase().contains("nickel")) {
					extras.putInt("group", 1);
					extras.putInt("index", 102);
					Constants.groupIndex = 1;
					Constants.itemIndex = 102;
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				} else if (symbol.toLowerCase().contains("umin")) {
					extras.putInt("group", 1);
					extras.putInt("index", 103);
					Constants.groupIndex = 1;
					Constants.itemIndex = 103;
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				} else if (symbol.toLowerCase().contains("zinc")) {
					extras.putInt("group", 1);
					extras.putInt("index", 104);
					Constants.groupIndex = 1;
					Constants.itemIndex = 104;
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				} else if (symbol.toLowerCase().contains("lead")) {
					extras.putInt("group", 1);
					extras.putInt("index", 105);
					Constants.groupIndex = 1;
					Constants.itemIndex = 105;
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				} else if (symbol.toLowerCase().contains("uranium")) {
					extras.putInt("group", 1);
					extras.putInt("index", 106);
					Constants.groupIndex = 1;
					Constants.itemIndex = 106;
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				} else if (symbol.toLowerCase().contains("oil")) {
					extras.putInt("group", 2);
					extras.putInt("index", 201);
					Constants.groupIndex = 2;
					Constants.itemIndex = 201;
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				} // end of if block.
				break;

			case 2: // currencies and bitcoin

				// Currency codes are matched on the upper-cased symbol with BTC tested first, so
				// "BTCEUR" selects index 401, not 405. Each match retargets to Currencies with a
				// fresh group-4 bundle and an index from 401 to 414. An unmatched symbol keeps the
				// HomeTab intent and the empty bundle.
				if (symbol.toUpperCase().contains("BTC")) {

					// launch the currencies activity , showing the bitcoin
					// string.
					intent = new Intent(context, Currencies.class);
					extras = new Bundle();
					extras.putInt("group", 4); // cuurencies header
					extras.putInt("index", 401); // bitcoin Strinng Index.
					Constants.groupIndex = 4;
					Constants.itemIndex = 401;
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				} else if (symbol.toUpperCase().contains("CAD")) {
					intent = new Intent(context, Currencies.class);
					extras = new Bundle();
					extras.putInt("group", 4); // cuurencies header
					extras.putInt("index", 402);
					Constants.groupIndex = 4;
					Constants.itemIndex = 402;
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else if (symbol.toUpperCase().contains("INR")) {
					intent = new Intent(context, Currencies.class);
					extras = new Bundle();
					extras.putInt("group", 4); // cuurencies header
					extras.putInt("index", 403);
					Constants.groupIndex = 4;
					Constants.itemIndex = 403;
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else if (symbol.toUpperCase().contains("AUD")) {
					intent = new Intent(context, Currencies.class);
					extras = new Bundle();
					extras.putInt("group", 4); // cuurencies header
					extras.putInt("index", 404);
					Constants.groupIndex = 4;
					Constants.itemIndex = 404;
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else if (symbol.toUpperCase().contains("EUR")) {
					intent = new Intent(context, Currencies.class);
					extras = new Bundle();
					extras.putInt("group", 4); // cuurencies header
					extras.putInt("index", 405);
					Constants.groupIndex = 4;
					Constants.itemIndex = 405;
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else if (symbol.toUpperCase().contains("GBP")) {
					intent = new Intent(context, Currencies.class);
					extras = new Bundle();
					extras.putInt("group", 4); // cuurencies header
					extras.putInt("index", 406);
					Constants.groupIndex = 4;
					Constants.itemIndex = 406;
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else if (symbol.toUpperCase().contains("JPY")) {
					intent = new Intent(context, Currencies.class);
					extras = new Bundle();
					extras.putInt("group", 4); // cuurencies header
					extras.putInt("index", 407);
					Constants.groupIndex = 4;
					Constants.itemIndex = 407;
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else if (symbol.toUpperCase().contains("CHF")) {
					intent = new Intent(context, Currencies.class);
					extras = new Bundle();
					extras.putInt("group", 4); // cuurencies header
					extras.putInt("index", 408);
					Constants.groupIndex = 4;
					Constants.itemIndex = 408;
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else if (symbol.toUpperCase().contains("ZAR")) {
					intent = new Intent(context, Currencies.class);
					extras = new Bundle();
					extras.putInt("group", 4); // cuurencies header
					extras.putInt("index", 409);
					Constants.groupIndex = 4;
					Constants.itemIndex = 409;
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else if (symbol.toUpperCase().contains("CNY")) {
					intent = new Intent(context, Currencies.class);
					extras = new Bundle();
					extras.putInt("group", 4); // cuurencies header
					extras.putInt("index", 410);
					Constants.groupIndex = 4;
					Constants.itemIndex = 410;
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else if (symbol.toUpperCase().contains("BRL")) {
					intent = new Intent(context, Currencies.class);
					extras = new Bundle();
					extras.putInt("group", 4); // cuurencies header
					extras.putInt("index", 411);
					Constants.groupIndex = 4;
					Constants.itemIndex = 411;
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else if (symbol.toUpperCase().contains("MXN")) {
					intent = new Intent(context, Currencies.class);
					extras = new Bundle();
					extras.putInt("group", 4); // cuurencies header
					extras.putInt("index", 412);
					Constants.groupIndex = 4;
					Constants.itemIndex = 412;
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else if (symbol.toUpperCase().contains("HKD")) {
					intent = new Intent(context, Currencies.class);
					extras = new Bundle();
					extras.putInt("group", 4); // cuurencies header
					extras.putInt("index", 413);
					Constants.groupIndex = 4;
					Constants.itemIndex = 413;
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else if (symbol.toUpperCase().contains("RUB")) {
					intent = new Intent(context, Currencies.class);
					extras = new Bundle();
					extras.putInt("group", 4); // cuurencies header
					extras.putInt("index", 414);
					Constants.groupIndex = 4;
					Constants.itemIndex = 414;
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} // end of if block.
				// Added to whichever intent the chain left, matched or not, as a top-level extra
				// outside the bundle.
				intent.putExtra("currenciesIndex", 200);
				break;

			case 3:

				// launch the homeAct on the fixing tab.
				intent = new Intent(context, HomeAct.class);
				// HomeAct receives group 5, index 501, pdType 3 and isMarket2 in the bundle, and
				// itemIndex is left null once this case finishes.
				extras = new Bundle();
				extras.putInt("group", 5);
				extras.putInt("index", 501);
				extras.putInt("pdType", 3);
				extras.putBoolean("isMarket2", true);
				Constants.groupIndex = 0;
				Constants.itemIndex = 501;
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				Constants.itemIndex = null;
				break;

			case 4:
				// show the london fix here.
				intent = new Intent(context, LondonFixAct.class);
				// LondonFixAct gets group 6, index 601 and pdType 4 in the bundle, plus a
				// top-level londonIndex of 400, and is launched with the new-task and clear-top
				// flags.
				extras = new Bundle();
				extras.putInt("group", 6);
				extras.putInt("index", 601);
				extras.putInt("pdType", 4);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("londonIndex", 400);
				Constants.groupIndex = 6;

				break;

			case 5:

				// news.
				if (Constants.alertSymbol.toLowerCase().contains(
						"commentar")) {
					Log.e("receibver", "group is  7");
					extras = new Bundle();
					extras.putInt("group", 7); // news tab.
					extras.putBoolean("isReading", true);

					extras.putInt("index", 701); // article Index
					extras.putInt("pdType", 5); // news member.
					// News_URL joins the stored URL and a section label with " ,, ", e.g. URL "u"
					// gives "u ,, Commentaries".
					extras.putString("News_URL", Constants.alertUrl
							+ " ,, Commentaries");
					Constants.groupIndex = 7;
					Constants.loggedIn = false;
					intent = new Intent(context, HomeAct.class);
					// All three news targets launch HomeAct with the new-task, clear-top and
					// clear-task flags and repeat the article index as the top-level newsIndex
					// extra.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.putExtra("newsIndex", 701);

				} else if (Constants.alertSymbol.toLowerCase().contains(
						"press")) {
					// press releases
					Log.e("receibver", "group is  7");
					extras = new Bundle();
					extras.putInt("group", 7); // news tab.
					extras.putBoolean("isReading", true);
					extras.putInt("index", 702); // article Index
					extras.putInt("pdType", 5); // news member.
					extras.putString("News_URL", Constants.alertUrl
							+ " ,, Press Releases");
					Constants.groupIndex = 7;
					Constants.loggedIn = false;
					intent = new Intent(context, HomeAct.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.putExtra("newsIndex", 702);
				} else if (Constants.alertSymbol.toLowerCase().contains(
						"seltania news")) {
					Log.e("receibver", "group is  7");
					extras = new Bundle();
					extras.putInt("group", 7); // news tab.
					extras.putBoolean("isReading", true);
					extras.putInt("index", 703); // article Index
					extras.putInt("pdType", 5); // news member.
					extras.putString("News_URL", Constants.alertUrl
							+ " ,, SELTANIA NEWS");
					Constants.groupIndex = 7;
					Constants.loggedIn = false;
					intent = new Intent(context, HomeAct.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.putExtra("newsIndex", 703);
				}
				// These two top-level extras are added after the chain for every news alert,
				// matched or not. This News_URL is separate from the one in the bundle and always
				// carries the generic news label.
				intent.putExtra("News_URL", Constants.alertUrl
						+ " ,, Seltania NEWS");
				intent.putExtra("SpotNumber", 10);
				break;
			default:
				break;
			} // end of switch block.

		} // end of if block.

		// Constants.loggedIn is cleared on every path before posting, as in the branches above.
		Constants.loggedIn = false;
		// In-app targets receive the raw alert fields in the bundle under "homescreen", with the
		// category stored as its enum name. When called from onReceive, type and
		// Constants.alertType agree, so an internal type means the in-app block above ran and
		// created extras.
		if (!type.toLowerCase().contains("ext")) {
			extras.putString("type", type);
			extras.putString("symbol", symbol);
			extras.putString("form_url", form_url);
			extras.putString("text", text);
			extras.putString("category", category.name());
			intent.putExtra("homescreen", extras);
		}

		// Each in-app intent gets data built from the symbol and the current time; e.g. symbol
		// "Gold" at time 123 gives scheme "Gold123" and query parameter Gold=123. Differing data
		// makes the intents of separate alerts unequal under Intent.filterEquals, so their pending
		// intents are not merged.
		if (!type.toLowerCase().contains("ext"))
			intent.setData(new Uri.Builder()
					.scheme(symbol + String.valueOf(System.currentTimeMillis()))
					.appendQueryParameter(symbol,
							String.valueOf(System.currentTimeMillis())).build());

		// Each post takes the next counter value as its ID, so a new alert adds a notification
		// rather than replacing the previous one.
		notificationId = Constants.failedAttempts.incrementAndGet();
		NotificationManager manager = getNotificationManager(context);

		// When delivery is not flagged and the counter has passed 45, the counter restarts at 1
		// and all of this app's notifications are cleared. Example: the call that increments to 46
		// still posts with ID 46, captured above, and the next alert gets 2.
		if (!Constants.intentDelivered && Constants.failedAttempts.get() > 45) {
			Constants.failedAttempts.set(1);
			manager.cancelAll();
		}

		// Internal alerts go through the task-stack branch; external ones take the else branch,
		// which opens the URL.
		if (!type.toLowerCase().contains("ext")) {
		if (!type.toLowerCase().contains("ext")) {

			Constants.loggedIn = false;
			Notification notification = null;

			// THE PENDING INTENT, UPDATED AS REQUIRED.
			TaskStackBuilder stackBuilder = TaskStackBuilder.from(context);
			// addParentStack places the activities declared as FlashAct's parents in the manifest
			// beneath the target, so Back from the target returns through them.
			stackBuilder.addParentStack(FlashAct.class);
			stackBuilder.addNextIntent(intent);

			// The request code is the current time masked to its low 28 bits, which keeps it
			// non-negative and varied between alerts. FLAG_CANCEL_CURRENT drops any existing
			// matching pending intent before creating this one.
			PendingIntent pendingIntent = stackBuilder.getPendingIntent(
					(int) (System.currentTimeMillis() & 0xfffffff),
					(PendingIntent.FLAG_CANCEL_CURRENT));

			// The fallback title is the category's enum name, or a generic constant when the name
			// has 2 characters or fewer; a London title replaces it when the name contains
			// "london" in any case. A caller title that is null or shorter than 5 characters, e.g.
			// "Au", is replaced by this fallback.
			if (!type.contentEquals("ext")) {

				// FALL BACK TO THE CATEGORY NAME WHEN THE TITLE IS TOO SHORT.

				String contentTitle = category.name();

				if (contentTitle == null || contentTitle.length() <= 2)
					contentTitle = "ACME ALERT";

				if (contentTitle.toUpperCase().contains("LONDON"))
					contentTitle = "LONDON FIX";
				if (title == null || title.length() < 5)
					title = contentTitle;

			} // end of if block.
			if (!type.toLowerCase().contains("ext")) {

				// BUILD THE NEW NOTIFICTION, FOR PRE ICS OS VERSIONS.
				NotificationCompat.Builder builder = new NotificationCompat.Builder(
						context)
						.setSmallIcon(Constants.notificationIcon, 0).setContentTitle(title)
						.setContentText(text).setTicker(text)
						.setContentIntent(pendingIntent);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				{
					notification = new Notification();
				} else {

					// From onReceive this method only runs below API 15, so this pre-Jelly Bean
					// branch builds the notification from the compat builder.
					notification = builder.getNotification();
				} // end of if block.
				// Auto-cancel removes the notification once the user taps it.
				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				manager.notify(notificationId, notification);
			}
		} // end of if block.
	 }
		else {

			PendingIntent pendingIntent = null;
				pendingIntent = PendingIntent.getActivity(context,
						(int) (System.currentTimeMillis() & 0xfffffff),
						intent, 16);


				// External path: the PendingIntent flag starts as one-shot and becomes
				// cancel-current when no button text is set. Example: a breaking alert with a
				// 10-character URL keeps one-shot and the "Read more... " label. A video alert, or
				// one whose URL has 4 characters or fewer, gets an empty label and cancel-current.
				int flag = PendingIntent.FLAG_ONE_SHOT;
				String buttonText = "";

				if (type.toLowerCase().contains("ext")) {
					Log.e("MessageReceiver", "inside READ ME and URL:"+Constants.alertUrl);
					if (Constants.alertUrl != null
							&& Constants.alertUrl.length() > 4 && symbol != null
							&& symbol.toLowerCase().contains("breaking"))

						buttonText = "Read more... ";

					else
						flag = PendingIntent.FLAG_CANCEL_CURRENT;

                    Spannable buttonSpan = new SpannableString(buttonText);
                    buttonSpan.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0, buttonSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    buttonSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0, buttonSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // The tap target is rebuilt from the stored URL, falling back to form_url when
                    // none is stored. It stays an empty Intent only when both are null.
                    intent = new Intent();

					if (Constants.alertUrl == null) {
						Constants.alertUrl = form_url;
					}
					if (Constants.alertUrl != null)
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.alertUrl));
						
					

					// BUILD THE PENDING INTENT, TO CONFIGURE THE URL TO BE THE LAUNCHED URL.
					pendingIntent = PendingIntent.getActivity(context,
							(int) (System.currentTimeMillis() & 0xfffffff),
							intent, flag);

					// NOTIFICATION THE NEW NOTIFICATION OBJECT.
					NotificationCompat.Builder builder = new NotificationCompat.Builder(
							context)
							.setSmallIcon(Constants.notificationIcon, 0).setContentTitle(title)
							.setContentText(text).setTicker(text)
							.setContentIntent(pendingIntent);
					builder.getNotification();

					Notification notification;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						notification = null;
					} else {
						builder.getNotification();
						notification = builder.getNotification();
					}

					NotificationManager manager1 = getNotificationManager(context);
					notification.flags |= Notification.FLAG_AUTO_CANCEL;

					// showiong the notification.
					manager1.notify(notificationId, notification);

				} // end of if block.
			} // end of else


	} // end method showCompatNotification().

	/**
	 * Sets Constants.notificationIcon from the alert type, the category, the symbol keywords and
	 * mode. onReceive derives mode from alertChange: 1 for up, 2 for down, 3 for reach and 0
	 * otherwise. The external test reads Constants.alertType.
	 */
	public void chooseIcon(String symbol, MessageCategory category, int mode, String type) {

		// External alerts only get a keyword icon in the news category; every other category falls
		// back to the default icon, and mode is ignored on this path.
		if (Constants.alertType.toLowerCase().contains("ext")) {
			Constants.notificationIcon = R.drawable.reach_icon_notification;
			switch (category.getValue()) {
			case 5:

				// Keywords are tested in the order press, breaking, commentary, video,
				// news-source, so "Breaking video" gets the breaking icon. A null or unmatched
				// symbol gets the default.
				if(symbol != null && symbol.toLowerCase().contains("press"))
					Constants.notificationIcon = R.drawable.kn_press_r;
				else if(symbol != null && symbol.toLowerCase().contains("breaking"))
					Constants.notificationIcon = R.drawable.kn_breaking_r;
				else if(symbol != null && symbol.toLowerCase().contains("commentar"))
					Constants.notificationIcon = R.drawable.kn_commentary_r;
				else if(symbol != null && symbol.toLowerCase().contains("video"))
					Constants.notificationIcon = R.drawable.kn_video_r;
				else if(symbol != null && symbol.toLowerCase().contains("seltania news"))
					Constants.notificationIcon = R.drawable.kn_analysis_r;
				else
					Constants.notificationIcon = R.drawable.reach_icon_notification;

				break;
			default:
				Constants.notificationIcon = R.drawable.reach_icon_notification;
				break;
			}
		} else
		{
			// Internal alerts pick their icon by category value; a null category throws at this
			// switch.
			switch (category.getValue()) {
			case 1: // spot prices

				// Each metal uses its own icon for modes 1 and 2, and the default icon for mode 3
				// or any other mode. After a match the outer break leaves the switch, so the
				// fallback below only runs when no metal keyword matched.
				if (symbol != null && symbol.toLowerCase().contains("gold")) {
					switch (mode) {
					case 1:
						Constants.notificationIcon = R.drawable.g1_r;
						break;
					case 2:
						Constants.notificationIcon = R.drawable.g2_r;
						break;
					case 3:
						Constants.notificationIcon = R.drawable.reach_icon_notification;
						break;
					default:
						Constants.notificationIcon = R.drawable.reach_icon_notification;
						break;
					}
					break;
				} else if (symbol != null
						&& symbol.toLowerCase().contains("silver")) {
					switch (mode) {
					case 1:
						Constants.notificationIcon = R.drawable.si1_r;
						break;
					case 2:
						Constants.notificationIcon = R.drawable.si2_r;
						break;
					case 3:
						Constants.notificationIcon = R.drawable.reach_icon_notification;
						break;
					default:
						Constants.notificationIcon = R.drawable.reach_icon_notification;
						break;
					}
					break;
				} else if (symbol != null
						&& symbol.toLowerCase().contains("platinum")) {
					switch (mode) {
					case 1:
						Constants.notificationIcon = R.drawable.pt1_r;
						break;
					case 2:
						Constants.notificationIcon = R.drawable.pt2_r;
						break;
					case 3:
						Constants.notificationIcon = R.drawable.reach_icon_notification;
						break;
					default:
						Constants.notificationIcon = R.drawable.reach_icon_notification;
						break;
					}
					break;
				} else if (symbol != null
						&& symbol.toLowerCase().contains("palladium")) {
					switch (mode) {
					case 1:
						Constants.notificationIcon = R.drawable.pd1_r;
						break;
					case 2:
						Constants.notificationIcon = R.drawable.pd2_r;
						break;
					case 3:
						Constants.notificationIcon = R.drawable.reach_icon_notification;
						break;
					default:
						Constants.notificationIcon = R.drawable.reach_icon_notification;
						break;
					}
					break;
				} else if (symbol != null
						&& symbol.toLowerCase().contains("rhodium")) {
					switch (mode) {
					case 1:
						Constants.notificationIcon = R.drawable.rh1_r;
						break;
					case 2:
						Constants.notificationIcon = R.drawable.rh2_r;
						break;
					case 3:
						Constants.notificationIcon = R.drawable.reach_icon_notification;
						break;
					default:
						Constants.notificationIcon = R.drawable.reach_icon_notification;
						break;
					}
					break;
				} else if (symbol != null
						&& symbol.toLowerCase().contains("copper")) {
					switch (mode) {
					case 1:
						Constants.notificationIcon = R.drawable.cu1_r;
						break;
					case 2:
						Constants.notificationIcon = R.drawable.cu2_r;
						break;
					case 3:
						Constants.notificationIcon = R.drawable.reach_icon_notification;
						break;
					default:
						Constants.notificationIcon = R.drawable.reach_icon_notification;
						break;
					}
					break;
				} else if (symbol != null
						&& symbol.toLowerCase().contains("oil")) {
					switch (mode) {
					case 1:
						Constants.notificationIcon = R.drawable.oil1_r;
						break;
					case 2:
						Constants.notificationIcon = R.drawable.oil2_r;
						break;
					case 3:
						Constants.notificationIcon = R.drawable.reach_icon_notification;
						break;
					default:
						Constants.notificationIcon = R.drawable.reach_icon_notification;
						break;
					}
					break;
				} else if (symbol != null
						&& symbol.toLowerCase().contains("oil")) {
					switch (mode) {
					case 1:
						Constants.notificationIcon = R.drawable.oil1_r;
						break;
					case 2:
						Constants.notificationIcon = R.drawable.oil2_r;
						break;
					case 3:
						Constants.notificationIcon = R.drawable.reach_icon_notification;
						break;
					default:
						Constants.notificationIcon = R.drawable.reach_icon_notification;
						break;
					}
					break;
				} else if (symbol != null
						&& symbol.toLowerCase().contains("nickel")) {
					switch (mode) {
					case 1:
						Constants.notificationIcon = R.drawable.ni1_r;
						break;
					case 2:
						Constants.notificationIcon = R.drawable.ni2_r;
						break;
					case 3:
						Constants.notificationIcon = R.drawable.reach_icon_notification;
						break;
					default:
						Constants.notificationIcon = R.drawable.reach_icon_notification;
						break;
					}
					break;
				} else if (symbol != null
						&& symbol.toLowerCase().contains("umin")) {
					switch (mode) {
					case 1:
						Constants.notificationIcon = R.drawable.umin1_r;
						break;
					case 2:
						Constants.notificationIcon = R.drawable.umin_r;
						break;
					case 3:
						Constants.notificationIcon = R.drawable.reach_icon_notification;
						break;
					default:
						Constants.notificationIcon = R.drawable.reach_icon_notification;
						break;
					}
					break;
				} else if (symbol != null
						&& symbol.toLowerCase().contains("zinc")) {
					switch (mode) {
					case 1:
						Constants.notificationIcon = R.drawable.zn1_r;
						break;
					case 2:
						Constants.notificationIcon = R.drawable.zn2_r;
						break;
					case 3:
						Constants.notificationIcon = R.drawable.reach_icon_notification;
						break;
					default:
						Constants.notificationIcon = R.drawable.reach_icon_notification;
						break;
					}
					break;
				} else if (symbol != null
						&& symbol.toLowerCase().contains("lead")) {
					switch (mode) {
					case 1:
						Constants.notificationIcon = R.drawable.pb1_r;
						break;
					case 2:
						Constants.notificationIcon = R.drawable.pb2_r;
						break;
					case 3:
						Constants.notificationIcon = R.drawable.reach_icon_notification;
						break;
					default:
						Constants.notificationIcon = R.drawable.reach_icon_notification;
						break;
					}
					break;
				} else if (symbol != null
						&& symbol.toLowerCase().contains("uranium")) {
					switch (mode) {
					case 1:
						Constants.notificationIcon = R.drawable.ur1_r;
						break;
					case 2:
						Constants.notificationIcon = R.drawable.ur2_r;
						break;
					case 3:
						Constants.notificationIcon = R.drawable.reach_icon_notification;
						break;
					default:
						Constants.notificationIcon = R.drawable.reach_icon_notification;
						break;
					}
					break;
				} // end ofb if block.
				// Reached only when no metal keyword matched, including when the symbol is null.
				Constants.notificationIcon = R.drawable.reach_icon_notification;
				break;

			case 2: // currencies and bitcoin

				// Currencies are matched on lower-cased text, with no bitcoin branch. Modes 0 and
				// 3 give curr_cad_r for every code, modes 1 and 2 give per-code icons (plain
				// curr1_r and curr2_r for CAD), and other modes give the default. Example:
				// "USD/CAD" in mode 2 matches cad first and gets curr2_r.
				if (symbol != null && symbol.toLowerCase().contains("cad")) {
					switch (mode) {
					case 0:
						Constants.notificationIcon = R.drawable.curr_cad_r;
						break;
					case 1:
						Constants.notificationIcon = R.drawable.curr1_r;
						break;
					case 2:
						Constants.notificationIcon = R.drawable.curr2_r;
						break;
					case 3:
						Constants.notificationIcon = R.drawable.curr_cad_r;
						break;
					default:
						Constants.notificationIcon = R.drawable.reach_icon_notification;
						break;
					}
					break;
				} else
				if (symbol != null && symbol.toLowerCase().contains("inr")) {
					switch (mode) {
					case 0:
						Constants.notificationIcon = R.drawable.curr_cad_r;
						break;
					case 1:
						Constants.notificationIcon = R.drawable.curr1_inr_r;
						break;
					case 2:
						Constants.notificationIcon = R.drawable.curr2_inr_r;
						break;
					case 3:
						Constants.notificationIcon = R.drawable.curr_cad_r;
						break;
					default:
						Constants.notificationIcon = R.drawable.reach_icon_notification;
						break;
					}
					break;
				}
				else
				if (symbol != null && symbol.toLowerCase().contains("aud")) {
					switch (mode) {
					case 0:
						Constants.notificationIcon = R.drawable.curr_cad_r;
						break;
					case 1:
						Constants.notificationIcon = R.drawable.curr1_aud_r;
						break;
					case 2:
						Constants.notificationIcon = R.drawable.curr2_aud_r;
						break;
					case 3:
						Constants.notificationIcon = R.drawable.curr_cad_r;
						break;
					default:
						Constants.notificationIcon = R.drawable.reach_icon_notification;
						break;
					}
					break;
				}
				else
				if (symbol != null && symbol.toLowerCase().contains("eur")) {
					switch (mode) {
					case 0:
						Constants.notificationIcon = R.drawable.curr_cad_r;
						break;
					case 1:
						Constants.notificationIcon = R.drawable.curr1_eur_r;
						break;
					case 2:
						Constants.notificationIcon = R.drawable.curr2_eur_r;
						break;
					case 3:
						Constants.notificationIcon = R.drawable.curr_cad_r;
						break;
					default:
						Constants.notificationIcon = R.drawable.reach_icon_notification;
						break;
					}
					break;
				} else if (symbol != null && symbol.toLowerCase().contains("gbp")) {
					switch (mode) {
					case 0:
						Constants.notificationIcon = R.drawable.curr_cad_r;
						break;
					case 1:
						Constants.notificationIcon = R.drawable.curr1_gbp_r;
						break;
					case 2:
						Constants.notificationIcon = R.drawable.curr2_gbp_r;
						break;
					case 3:
						Constants.notificationIcon = R.drawable.curr_cad_r;
						break;
					default:
						Constants.notificationIcon = R.drawable.reach_icon_notification;
						break;
					}
					break;
				} else if (symbol != null && symbol.toLowerCase().contains("jpy")) {
					switch (mode) {
					case 0:
						Constants.notificationIcon = R.drawable.curr_cad_r;
						break;
					case 1:
						Constants.notificationIcon = R.drawable.curr1_jpy_r;
						break;
					case 2:
						Constants.notificationIcon = R.drawable.curr2_jpy_r;
						break;
					case 3:
						Constants.notificationIcon = R.drawable.curr_cad_r;
						break;
					default:
						Constants.notificationIcon = R.drawable.reach_icon_notification;
						break;
					}
					break;
				} else if (symbol != null && symbol.toLowerCase().contains("chf")) {
					switch (mode) {
					case 0:
						Constants.notificationIcon = R.drawable.curr_cad_r;
						break;
					case 1:
						Constants.notificationIcon = R.drawable.curr1_chf_r;
						break;
					case 2:
						Constants.notificationIcon = R.drawable.curr2_chf_r;
						break;
					case 3:
						Constants.notificationIcon = R.drawable.curr_cad_r;
						break;
					default:
						Constants.notificationIcon = R.drawable.reach_icon_notification;
						break;
					}
					break;
				} else if (symbol != null && symbol.toLowerCase().contains("zar")) {
					switch (mode) {
					case 0:
						Constants.notificationIcon = R.drawable.curr_cad_r;
						break;
					case 1:
						Constants.notificationIcon = R.drawable.curr1_zar_r;
						break;
					case 2:
						Constants.notificationIcon = R.drawable.curr2_zar_r;
						break;
					case 3:
						Constants.notificationIcon = R.drawable.curr_cad_r;
						break;
					default:
						Constants.notificationIcon = R.drawable.reach_icon_notification;
						break;
					}
					break;
				} else if (symbol != null && symbol.toLowerCase().contains("cny")) {
					switch (mode) {
					case 0:
						Constants.notificationIcon = R.drawable.curr_cad_r;
						break;
					case 1:
						Constants.notificationIcon = R.drawable.curr1_cny_r;
						break;
					case 2:
						Constants.notificationIcon = R.drawable.curr2_cny_r;
						break;
					case 3:
						Constants.notificationIcon = R.drawable.curr_cad_r;
						break;
					default:
						Constants.notificationIcon = R.drawable.reach_icon_notification;
						break;
					}
					break;
				} else if (symbol != null && symbol.toLowerCase().contains("brl")) {
					switch (mode) {
					case 0:
						Constants.notificationIcon = R.drawable.curr_cad_r;
						break;
					case 1:
						Constants.notificationIcon = R.drawable.curr1_brl_r;
						break;
					case 2:
						Constants.notificationIcon = R.drawable.curr2_brl_r;
						break;
					case 3:
						Constants.notificationIcon = R.drawable.curr_cad_r;
						break;
					default:
						Constants.notificationIcon = R.drawable.reach_icon_notification;
						break;
					}
					break;
				} else if (symbol != null && symbol.toLowerCase().contains("mxn")) {
					switch (mode) {
					case 0:
						Constants.notificationIcon = R.drawable.curr_cad_r;
						break;
					case 1:
						Constants.notificationIcon = R.drawable.curr1_mxn_r;
						break;
					case 2:
						Constants.notificationIcon = R.drawable.curr2_mxn_r;
						break;
					case 3:
						Constants.notificationIcon = R.drawable.curr_cad_r;
						break;
					default:
						Constants.notificationIcon = R.drawable.reach_icon_notification;
						break;
					}
					break;
				} else if (symbol != null && symbol.toLowerCase().contains("hkd")) {
					switch (mode) {
					case 0:
						Constants.notificationIcon = R.drawable.curr_cad_r;
						break;
					case 1:
						Constants.notificationIcon = R.drawable.curr1_hkd_r;
						break;
					case 2:
						Constants.notificationIcon = R.drawable.curr2_hkd_r;
						break;
					case 3:
						Constants.notificationIcon = R.drawable.curr_cad_r;
						break;
					default:
						Constants.notificationIcon = R.drawable.reach_icon_notification;
						break;
					}
					break;
				} else if (symbol != null && symbol.toLowerCase().contains("rub")) {
					switch (mode) {
					case 0:
						Constants.notificationIcon = R.drawable.curr_cad_r;
						break;
					case 1:
						Constants.notificationIcon = R.drawable.curr1_rub_r;
						break;
					case 2:
						Constants.notificationIcon = R.drawable.curr2_rub_r;
						break;
					case 3:
						Constants.notificationIcon = R.drawable.curr_cad_r;
						break;
					default:
						Constants.notificationIcon = R.drawable.reach_icon_notification;
						break;
					}
					break;
				}

				// end of if block.
				Constants.notificationIcon = R.drawable.curr_cad_r;
				break;

			case 3:

				// Category 3 uses curr_cad_r and category 4 the London icon, whatever the mode or
				// symbol.
				Constants.notificationIcon = R.drawable.curr_cad_r;
				break;

			case 4:

				Constants.notificationIcon = R.drawable.london_fix_g;
				break;

			case 5:

				// Internal news alerts use the same keyword order as the external news case above.
				if(symbol != null && symbol.toLowerCase().contains("press"))
					Constants.notificationIcon = R.drawable.kn_press_r;
				else if(symbol != null && symbol.toLowerCase().contains("breaking"))
					Constants.notificationIcon = R.drawable.kn_breaking_r;
				else if(symbol != null && symbol.toLowerCase().contains("commentar"))
					Constants.notificationIcon = R.drawable.kn_commentary_r;
				else if(symbol != null && symbol.toLowerCase().contains("video"))
					Constants.notificationIcon = R.drawable.kn_video_r;
				else if(symbol != null && symbol.toLowerCase().contains("seltania news"))
					Constants.notificationIcon = R.drawable.kn_analysis_r;
				else
					Constants.notificationIcon = R.drawable.reach_icon_notification;

				break;
			default:
				// Any unlisted category value gets the default icon.
				Constants.notificationIcon = R.drawable.reach_icon_notification;
				break;
			} // end of switch block.

		} // end of if block.

	} // end method chooseIcon.

	/**
	 * Builds and posts the notification with the platform Notification.Builder on API 15 and
	 * above. It routes alerts as showCompatNotification does, with these differences: spot-price
	 * matches add no launch flags, news targets use new-task with exclude-from-recents,
	 * LondonFixAct gets londonIndex 601, and the in-app pending intent is one-shot. Titles shorter
	 * than 3 characters are replaced, and external alerts get an action button whose target is the
	 * intent built in the external block.
	 */
	@SuppressLint({ "NewApi", "DefaultLocale" })
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void showModernNotification(Context context, String type,
			String symbol, String form_url, String text,
			MessageCategory category, String title, String deviceNameOverride) {

		Constants.retryCount = 0;

        // Same URL fallback as the compat method: a null form_url reuses Constants.alertUrl, and a
        // null in both places makes the contains call below throw into onReceive's catch.
        if(form_url != null){
            Constants.alertUrl = form_url;
        } else
        {
            form_url = Constants.alertUrl;
        }

        // Same comma cleaning, e.g. "label, target" gives "target", and "target," gives "target"
        // through the index cut.
        if(form_url.contains(",")){
            String[] parts = form_url.split(",");
            if(parts.length > 1){
                form_url = parts[1].trim();
            }
            int inx = form_url.indexOf(",");
            Log.e("MessageReceiver", "inxed is: " + inx);
            if(inx > 0){
                form_url = form_url.substring(0, inx);
            }
            Constants.alertUrl = form_url;
            Log.e("MessageReceiver", "url iafter splitting in receiver is " +Constants.alertUrl);
        }

		Log.e("MessageReceiver", "Inside BIG Value of form_url is " + form_url
				+ "\nValue of type is "+ type);

		Log.e("MessageReceiver", "INSIDE BIG value of category.getvalue is "
				+ category.getValue());


		if (category != null) {
			// A news alert about breaking or video is forced external; symbol must be non-null
			// here.
			if ((category.getValue() == 5)
					&& (symbol.toLowerCase().contains("breaking") || symbol
							.toLowerCase().contains("video"))) {
				type = "ext";
				Constants.alertType = "ext";
				Log.e("MessageReceiver", "Type is ext");
				Log.e("MessageReceiver", "INSIDE BIG TEXT =======Value of form_url is " + form_url + "\nValue of type is ext" + "\n" + "value of pdType: " + category.getValue());
			}
		}

		// if we are handling a news message, we may want to launch the article
		// / video on the web.
		if (Constants.alertType.toLowerCase().contains("ext")) {
			// video or article URL provided.
			try {
				if(symbol != null){
					// The commentary, press and news-source keywords turn an external alert back
					// to internal, so it opens inside the app.
					if (symbol.toLowerCase().contains("commentar") || symbol.toLowerCase().contains("seltania news") || symbol.toLowerCase().contains("press")) {
						type = "int";
						Constants.alertType = "int";
					}
				}

				// This intent is kept and later becomes the target of the action button. It opens
				// form_url only when the stored URL is longer than 4 characters.
				if (Constants.alertUrl != null
						&& Constants.alertUrl.length() > 4)
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(form_url));
				else {
					intent = new Intent();
					Log.e("MessageReceiver", "Inside try if =======sType is ext and URL:" + form_url);
				}

			} catch (Exception ex) {
				intent = new Intent();
			}
		}

		if (!Constants.alertType.toLowerCase().contains("ext")) {

			// Default in-app target is HomeTab with an empty bundle; type becomes "int" so later
			// external checks fail.
			intent = new Intent(context, HomeTab.class);
			extras = new Bundle();
			type = "int";

			switch (category.getValue()) {
			case 1: // spot prices

				// Same metal mapping as the compat method, with the first substring match winning,
				// but no launch flags are added here.
				if (symbol.toLowerCase().contains("gold")) {
					extras.putInt("group", 0);
					extras.putInt("index", 1);
					Constants.groupIndex = 0;
					Constants.itemIndex = 1;

				} else if (symbol.toLowerCase().contains("silver")) {
					extras.putInt("group", 0);
					extras.putInt("index", 2);
					Constants.groupIndex = 0;
					Constants.itemIndex = 2;
				} else if (symbol.toLowerCase().contains("platinum")) {
					extras.putInt("group", 0);
					extras.putInt("index", 3);
					Constants.groupIndex = 0;
					Constants.itemIndex = 3;
				} else if (symbol.toLowerCase().contains("palladium")) {
					extras.putInt("group", 0);
					extras.putInt("index", 4);
					Constants.groupIndex = 0;
					Constants.itemIndex = 4;
				} else if (symbol.toLowerCase().contains("rhodium")) {
					extras.putInt("group", 0);
					extras.putInt("index", 5);
					Constants.groupIndex = 0;
					Constants.itemIndex = 5;
				} else if (symbol.toLowerCase().contains("copper")) {
					extras.putInt("group", 1);
					extras.putInt("index", 101);
					Constants.groupIndex = 1;
					Constants.itemIndex = 101;
				} else if (symbol.toLowerCase().contains("nickel")) {
					extras.putInt("group", 1);
					extras.putInt("index", 102);
					Constants.groupIndex = 1;
					Constants.itemIndex = 102;
				} else if (symbol.toLowerCase().contains("umin")) {
					extras.putInt("group", 1);
					extras.putInt("index", 103);
					Constants.groupIndex = 1;
					Constants.itemIndex = 103;
				} else if (symbol.toLowerCase().contains("zinc")) {
					extras.putInt("group", 1);
					extras.putInt("index", 104);
					Constants.groupIndex = 1;
					Constants.itemIndex = 104;
				} else if (symbol.toLowerCase().contains("lead")) {
					extras.putInt("group", 1);
					extras.putInt("index", 105);
					Constants.groupIndex = 1;
					Constants.itemIndex = 105;
				} else if (symbol.toLowerCase().contains("uranium")) {
					extras.putInt("group", 1);
					extras.putInt("index", 106);
					Constants.groupIndex = 1;
					Constants.itemIndex = 106;
				} else if (symbol.toLowerCase().contains("oil")) {
					extras.putInt("group", 2);
					extras.putInt("index", 201);
					Constants.groupIndex = 2;
					Constants.itemIndex = 201;
				} // end of if block.
				break;

			case 2: // currencies and bitcoin

				// Same currency mapping with BTC tested first. Each match retargets to Currencies
				// with an index from 401 to 414, and currenciesIndex 200 is added afterwards to
				// whatever intent remains.
				if (symbol.toUpperCase().contains("BTC")) {

					// launch the currencies activity , showing the bitcoin
					// string.
					intent = new Intent(context, Currencies.class);
					extras = new Bundle();
					extras.putInt("group", 4); // cuurencies header
					extras.putInt("index", 401); // bitcoin Strinng Index.
					Constants.groupIndex = 4;
					Constants.itemIndex = 401;
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				} else if (symbol.toUpperCase().contains("CAD")) {
					intent = new Intent(context, Currencies.class);
					extras = new Bundle();
					extras.putInt("group", 4); // cuurencies header
					extras.putInt("index", 402);
					Constants.groupIndex = 4;
					Constants.itemIndex = 402;
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else if (symbol.toUpperCase().contains("INR")) {
					intent = new Intent(context, Currencies.class);
					extras = new Bundle();
					extras.putInt("group", 4); // cuurencies header
					extras.putInt("index", 403);
					Constants.groupIndex = 4;
					Constants.itemIndex = 403;
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else if (symbol.toUpperCase().contains("AUD")) {
					intent = new Intent(context, Currencies.class);
					extras = new Bundle();
					extras.putInt("group", 4); // cuurencies header
					extras.putInt("index", 404);
					Constants.groupIndex = 4;
					Constants.itemIndex = 404;
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else if (symbol.toUpperCase().contains("EUR")) {
					intent = new Intent(context, Currencies.class);
					extras = new Bundle();
					extras.putInt("group", 4); // cuurencies header
					extras.putInt("index", 405);
					Constants.groupIndex = 4;
					Constants.itemIndex = 405;
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else if (symbol.toUpperCase().contains("GBP")) {
					intent = new Intent(context, Currencies.class);
					extras = new Bundle();
					extras.putInt("group", 4); // cuurencies header
					extras.putInt("index", 406);
					Constants.groupIndex = 4;
					Constants.itemIndex = 406;
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else if (symbol.toUpperCase().contains("JPY")) {
					intent = new Intent(context, Currencies.class);
					extras = new Bundle();
					extras.putInt("group", 4); // cuurencies header
					extras.putInt("index", 407);
					Constants.groupIndex = 4;
					Constants.itemIndex = 407;
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else if (symbol.toUpperCase().contains("CHF")) {
					intent = new Intent(context, Currencies.class);
					extras = new Bundle();
					extras.putInt("group", 4); // cuurencies header
					extras.putInt("index", 408);
					Constants.groupIndex = 4;
					Constants.itemIndex = 408;
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else if (symbol.toUpperCase().contains("ZAR")) {
					intent = new Intent(context, Currencies.class);
					extras = new Bundle();
					extras.putInt("group", 4); // cuurencies header
					extras.putInt("index", 409);
					Constants.groupIndex = 4;
					Constants.itemIndex = 409;
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else if (symbol.toUpperCase().contains("CNY")) {
					intent = new Intent(context, Currencies.class);
					extras = new Bundle();
					extras.putInt("group", 4); // cuurencies header
					extras.putInt("index", 410);
					Constants.groupIndex = 4;
					Constants.itemIndex = 410;
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else if (symbol.toUpperCase().contains("BRL")) {
					intent = new Intent(context, Currencies.class);
					extras = new Bundle();
					extras.putInt("group", 4); // cuurencies header
					extras.putInt("index", 411);
					Constants.groupIndex = 4;
					Constants.itemIndex = 411;
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else if (symbol.toUpperCase().contains("MXN")) {
					intent = new Intent(context, Currencies.class);
					extras = new Bundle();
					extras.putInt("group", 4); // cuurencies header
					extras.putInt("index", 412);
					Constants.groupIndex = 4;
					Constants.itemIndex = 412;
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else if (symbol.toUpperCase().contains("HKD")) {
					intent = new Intent(context, Currencies.class);
					extras = new Bundle();
					extras.putInt("group", 4); // cuurencies header
					extras.putInt("index", 413);
					Constants.groupIndex = 4;
					Constants.itemIndex = 413;
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else if (symbol.toUpperCase().contains("RUB")) {
					intent = new Intent(context, Currencies.class);
					extras = new Bundle();
					extras.putInt("group", 4); // cuurencies header
					extras.putInt("index", 414);
					Constants.groupIndex = 4;
					Constants.itemIndex = 414;
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} // end of if block.
				intent.putExtra("currenciesIndex", 200);
				break;

			case 3:

				// launch the homeAct on the fixing tab.
				intent = new Intent(context, HomeAct.class);
				// HomeAct receives group 5, index 501, pdType 3 and isMarket2, and itemIndex is
				// left null once this case finishes.
				extras = new Bundle();
				extras.putInt("group", 5);
				extras.putInt("index", 501);
				extras.putInt("pdType", 3);
				extras.putBoolean("isMarket2", true);
				Constants.groupIndex = 0;
				Constants.itemIndex = 501;
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				Constants.itemIndex = null;
				break;

			case 4:
				// show the london fix here.
				intent = new Intent(context, LondonFixAct.class);
				// LondonFixAct receives group 6, index 601 and pdType 4; its top-level londonIndex
				// here is 601, matching the bundle index.
				extras = new Bundle();
				extras.putInt("group", 6);
				extras.putInt("index", 601);
				extras.putInt("pdType", 4);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("londonIndex", 601);
				Constants.groupIndex = 6;
				break;

			case 5:

				// news.
				if (Constants.alertSymbol.toLowerCase().contains(
						"commentar")) {
					// Same news order as the compat method, but these targets add
					// exclude-from-recents so the launched task stays out of the recent-apps list.
					Log.e("receibver", "group is  7");
					extras = new Bundle();
					extras.putInt("group", 7); // news tab.
					extras.putBoolean("isReading", true);

					extras.putInt("index", 701); // article Index
					extras.putInt("pdType", 5); // news member.
					extras.putString("News_URL", Constants.alertUrl
							+ " ,, Commentaries");
					Constants.groupIndex = 7;
					Constants.loggedIn = false;
					intent = new Intent(context, HomeAct.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					intent.putExtra("newsIndex", 701);
				} else if (Constants.alertSymbol.toLowerCase().contains(
						"press")) {
					// press releases
					Log.e("receibver", "group is  7");
					extras = new Bundle();
					extras.putInt("group", 7); // news tab.
					extras.putBoolean("isReading", true);
					extras.putInt("index", 702); // article Index
					extras.putInt("pdType", 5); // news member.
					extras.putString("News_URL", Constants.alertUrl
							+ " ,, Press Releases");
					Constants.groupIndex = 7;
					Constants.loggedIn = false;
					intent = new Intent(context, HomeAct.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					intent.putExtra("newsIndex", 702);
				} else if (Constants.alertSymbol.toLowerCase().contains(
						"seltania news")) {
					Log.e("receibver", "group is  7");
					extras = new Bundle();
					extras.putInt("group", 7); // news tab.
					extras.putBoolean("isReading", true);
					extras.putInt("index", 703); // article Index
					extras.putInt("pdType", 5); // news member.
					extras.putString("News_URL", Constants.alertUrl
							+ " ,, SELTANIA NEWS");
					Constants.groupIndex = 7;
					Constants.loggedIn = false;
					intent = new Intent(context, HomeAct.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					intent.putExtra("newsIndex", 703);
				}
				// Added for every news alert after the chain, separate from the bundle's News_URL.
				intent.putExtra("News_URL", Constants.alertUrl
						+ " ,, Seltania NEWS");
				intent.putExtra("SpotNumber", 10);
				break;
			default:
				break;
			} // end of switch block.

		} // end of if block.

		Constants.loggedIn = false;
		// Internal targets get the raw alert fields in the bundle under "homescreen", with the
		// category as its enum name.
		if (!type.toLowerCase().contains("ext")) {
			extras.putString("type", type);
			extras.putString("symbol", symbol);
			extras.putString("form_url", form_url);
			extras.putString("text", text);
			extras.putString("category", category.name());
			intent.putExtra("homescreen", extras);

		}

		// Time-based data keeps each alert's intent distinct under Intent.filterEquals, as in the
		// compat method.
		if (!type.toLowerCase().contains("ext"))
			intent.setData(new Uri.Builder()
					.scheme(symbol + String.valueOf(System.currentTimeMillis()))
					.appendQueryParameter(symbol,
							String.valueOf(System.currentTimeMillis())).build());

		// The next counter value becomes this notification's ID. Past 45 without delivery, the
		// counter restarts at 1 and existing notifications are cleared, while this post still uses
		// the value already taken.
		notificationId = Constants.failedAttempts.incrementAndGet();
		NotificationManager manager = getNotificationManager(context);

		if (!Constants.intentDelivered && Constants.failedAttempts.get() > 45) {
			Constants.failedAttempts.set(1);
			manager.cancelAll();
		}

		if (!type.toLowerCase().contains("ext")) {
			if (!type.toLowerCase().contains("ext")) {

				Constants.loggedIn = false;
				Notification notification = null;

				// the pending intent, updated as required
				TaskStackBuilder stackBuilder = TaskStackBuilder.from(context);
				// FlashAct's declared parents go beneath the target in the back stack.
				stackBuilder.addParentStack(FlashAct.class);
				stackBuilder.addNextIntent(intent);

				// The request code is the low 28 bits of the time; one-shot means the pending
				// intent can be sent only once.
				PendingIntent pendingIntent = stackBuilder.getPendingIntent(
						(int) (System.currentTimeMillis() & 0xfffffff),
						(PendingIntent.FLAG_ONE_SHOT));

				if (!type.contentEquals("ext")) {

					// fall back to the category name when the title is too short.
					String contentTitle = category.name();

					if (contentTitle == null || contentTitle.length() <= 2)
						contentTitle = "ACME ALERT";

					if (contentTitle.toUpperCase().contains("LONDON"))
						contentTitle = "LONDON FIX";

					// The threshold here is under 3 characters, e.g. "Au" is replaced by the
					// fallback while "Gold" is kept.
					if (title == null || title.length() < 3)
						title = contentTitle;

				} // end of if block.

				if (!type.toLowerCase().contains("ext")) {
					// The builder field is reassigned for this alert, using the icon that
					// chooseIcon stored in Constants.
					builder = new Notification.Builder(context)
							.setSmallIcon(Constants.notificationIcon, 0)
							.setContentTitle(title).setContentText(text)
							.setTicker(text)
							.setContentIntent(pendingIntent);

					// On Jelly Bean and above the builder gets high priority and big-text style,
					// so the full text shows when expanded. Since this method runs from API 15,
					// only API 15 takes the getNotification branch.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						notification = new Notification.BigTextStyle(builder.setPriority(Notification.PRIORITY_HIGH)).bigText(text).build();
					} else {

						notification = builder.getNotification();
					} // end of if block.
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
				}
				// notification is always set here, because the build step above shares this
				// block's condition.
				manager.notify(notificationId, notification);
			} // end of if block.
		} else {


			// Action-button target: wraps the intent from the external block, which opens
			// form_url, or is empty when the stored URL has 4 characters or fewer.
			PendingIntent pendingIntent = PendingIntent.getActivity(context,
					(int) (System.currentTimeMillis() & 0xfffffff), intent,
					16);

			int flag = PendingIntent.FLAG_ONE_SHOT;
			if (type.toLowerCase().contains("ext")) {

				// now make the Read more button; without a usable URL the
				// button text stays empty.
				String buttonText = "";
				Log.e("MessageReceiver", "inside READ ME and URL:"+Constants.alertUrl);
				// Only breaking alerts with a URL longer than 4 characters get the "Read more... "
				// label and keep one-shot. Others get an empty label and cancel-current.
				if (Constants.alertUrl != null
						&& Constants.alertUrl.length() > 4 && symbol != null
						&& symbol.toLowerCase().contains("breaking"))
					buttonText = "Read more... ";
				else
					flag = PendingIntent.FLAG_CANCEL_CURRENT;

				// The label is styled white on transparent across its full length; for an empty
				// label both spans cover the range 0 to 0.
				Spannable buttonSpan = new SpannableString(buttonText);
				buttonSpan.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0,	buttonSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				buttonSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0,	buttonSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				// launch this url when the whole message is pressed.
				intent = new Intent();

				// The content tap target uses the stored URL, or form_url when none is stored, and
				// stays an empty Intent only when both are null.
				if (Constants.alertUrl == null) {
					Constants.alertUrl = form_url;
				}
				if (Constants.alertUrl != null)
					intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(Constants.alertUrl));

				// build the pending intent, to configure the URL to be the
				// launched URL.
				PendingIntent contentIntent = PendingIntent.getActivity(context,
						(int) (System.currentTimeMillis() & 0xfffffff),
						intent, flag);

				// notification the new notification object.
				builder = new Notification.Builder(context)
						.setSmallIcon(Constants.notificationIcon, 0)
						.setContentTitle(title)
						.addAction(R.drawable.cycler_arrow, buttonSpan, pendingIntent).setContentText(text)
						.setTicker(text)
						.setContentIntent(contentIntent);
				// setPriority inside this expression changes builder itself, so the notification
				// taken below carries high priority.
				new Notification.BigTextStyle(builder.setPriority(Notification.PRIORITY_HIGH)).bigText(text).build();

				// The action button and content intent were set on builder above; auto-cancel is
				// added before posting under the ID taken earlier.
				Notification notification = builder.getNotification();
				NotificationManager manager1 = getNotificationManager(context);
				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				// showiong the notification.
				manager1.notify(notificationId, notification);

			} // end of if block.
		} // end of else
	} // end method showModernNotification().

	/**
	 * Entry point for each broadcast: it marks Constants.firstLaunch and resets the icon to the
	 * default before chooseIcon picks one. Only intents carrying the "homescreen" bundle are
	 * handled; any other broadcast just resets Constants.failedAttempts to 0, restarting the
	 * notification-ID counter.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		Constants.firstLaunch = true;
		Constants.notificationIcon = R.drawable.reach_icon_notification;

		// store the original symbol string.
		if (Constants.alertSymbol == null) {
			// The top-level "symbol" extra is used only when no symbol is stored yet; the bundle's
			// symbol replaces it below whenever the bundle is present.
			Constants.alertSymbol = intent.getStringExtra("symbol");
		}

		if (intent.hasExtra("homescreen")) {

			Bundle homeScreenExtras = intent.getBundleExtra("homescreen");

			// Every alert field is stored in Constants before the show methods run, and those
			// methods are called with the stored values rather than the bundle's.
			Constants.lastMessage = homeScreenExtras.getString("text");

			// The category comes from the bundle's "pdType" string through
			// MessageCategory.fromString.
			Constants.currentCategory = MessageCategory.fromString(homeScreenExtras.getString("pdType"));
			Constants.alertType = homeScreenExtras.getString("type");
			Constants.alertSymbol = homeScreenExtras.getString("symbol");

			// The bundle's "url" replaces the stored URL; without that key, the previous alert's
			// URL is kept.
			Constants.alertUrl = homeScreenExtras.getString("url", Constants.alertUrl);
			Log.e("MessageReceiver", "onReceive: form_url is " +Constants.alertUrl);


			
			Constants.notificationTitle = homeScreenExtras.getString("title");

			// RUN THE APPROPRIATE METHOD TO SHOW THE NOTIFICATION BASED ON
			// OSVERSION.

			if (Constants.alertChange == null)
				Constants.alertChange = "reach";
			// Mode for chooseIcon: "up" gives 1, else "down" gives 2, else "reach" gives 3, else
			// 0, all case-insensitive and checked in that order. So "Price DOWN" gives 2, and a
			// null alertChange, defaulted to "reach" above, gives 3.
			int deviceOverrideNumber = (Constants.alertChange
					.toLowerCase().contains("up")) ? 1
					: Constants.alertChange.toLowerCase()
							.contains("down") ? 2
							: (Constants.alertChange != null
									&& !Constants.alertChange
											.toLowerCase().contains("reach") ? 0
									: 3);
			// Must run before the show methods, which read Constants.notificationIcon. It sits
			// outside the try below, so an exception here, such as one from a null category,
			// leaves onReceive without posting.
			chooseIcon(Constants.alertSymbol, Constants.currentCategory,
					deviceOverrideNumber, Constants.alertType);
			
		
			try {
				// Below API 15 the NotificationCompat path is used, otherwise the platform builder
				// path; alertChange is passed as deviceNameOverride.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					showCompatNotification(context, Constants.alertType,
							Constants.alertSymbol, Constants.alertUrl, Constants.lastMessage,
							Constants.currentCategory, Constants.notificationTitle, Constants.alertChange);
				} else {
					showModernNotification(context, Constants.alertType,
							Constants.alertSymbol, Constants.alertUrl, Constants.lastMessage,
							Constants.currentCategory, Constants.notificationTitle, Constants.alertChange);
				} // end of if block.
			} catch (Exception e) {
				// Any failure while building or posting is logged, and the broadcast ends without
				// a notification.
				Log.e("MessageReceiver", "onReceive: the alert could not be shown", e);
			}

		} else {


			// if we are receiving an alert, then we can assume there have been
			// a successful check on the server, so set the failed connection
			// attempts to 0.
			Constants.failedAttempts.set(0);
		} // end of if block.
	}

} // end class messageReceiver.
