/*
 * Static helpers for the notification settings screen: they choose number formats by category
 * index, log the current selection as an analytics event, draw rendered text or icon bitmaps into
 * an ImageView, and build a chart image URL. trackSettings and buildChartUrl both read the
 * UpdateNotificationConfig singleton when called and use its category, type, currency and unit
 * numbers directly as array positions, so those numbers must stay within the bounds of the arrays
 * they index. The getters hand out the shared static format instances.
 */
package com.seltania.android.free.activities.settings;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.seltania.android.free.R;
import com.seltania.android.free.activities.notifications.MarketUpdateNotification;
import com.seltania.android.free.activities.notifications.UpdateNotificationConfig;
import com.seltania.android.free.activities.utils.CommonData;
import com.seltania.android.free.activities.utils.config.ConfigData;

import java.text.DecimalFormat;

public class NotificationSettingsUtils {
	/**
	 * Groups thousands and always prints four decimals, so 1234.5 becomes "1,234.5000".
	 */
	public static final DecimalFormat fourDecimalFormat = new DecimalFormat("###,##0.0000");
	public static final DecimalFormat twoDecimalFormat = new DecimalFormat("###,##0.00");

	/**
	 * The negative subpattern only supplies the "-" prefix and reuses the positive digits, so 1.5
	 * prints "+1.5000" and -1.5 prints "-1.5000".
	 */
	public static final DecimalFormat signedFourDecimalFormat = new DecimalFormat("+###,##0.0000;-#");
	public static final DecimalFormat signedTwoDecimalFormat = new DecimalFormat("+###,##0.00;-#");

	/**
	 * Categories 1 and 2 get four decimals and every other category two, so 12.3 in category 0
	 * prints "12.30".
	 */
	public static DecimalFormat getDecimalFormat(int category) {
		DecimalFormat decimalFormat;
		switch (category) {
			case 1: // base metals
				decimalFormat = fourDecimalFormat;
				break;
			case 2: // currencies
				decimalFormat = fourDecimalFormat;
				break;
			default: decimalFormat = twoDecimalFormat;
		}

		return decimalFormat;
	}

	/**
	 * Change values use four decimals for categories 1 and 2, other values only for category 2, so
	 * 3.1 in category 1 prints "+3.1000" as a change but "+3.10" otherwise.
	 */
	public static DecimalFormat getSignedDecimalFormat(int category, boolean isChangeValue) {
		DecimalFormat decimalFormat;
		if (isChangeValue) {
			switch (category) {
				case 1: // base metals
					decimalFormat = signedFourDecimalFormat;
					break;
				case 2: // currencies
					decimalFormat = signedFourDecimalFormat;
					break;
				default: decimalFormat = signedTwoDecimalFormat;
			}
		}
		else {
			switch (category) {
				case 2: // currencies
					decimalFormat = signedFourDecimalFormat;
					break;
				default: decimalFormat = signedTwoDecimalFormat;
			}
		}

		return decimalFormat;
	}

	/**
	 * Sends one event with the market label as category, "Done" or "Back" as action and the
	 * underscore-joined selection as label; a value format outside 0 to 3 leaves that part empty,
	 * and a category outside 0 to 5 sends empty label and text.
	 */
	public static void trackSettings(Context ctx, boolean done) {
		StringBuilder builder = new StringBuilder();
		UpdateNotificationConfig update = UpdateNotificationConfig.getInstance();

		String label = "";
		String[] currencies = ctx.getResources().getStringArray(R.array.settings_currencies_symbols);
		String valueFormatStr = "";

		switch(update.getValueFormatIcon()) {
			case 0:
				valueFormatStr = "Ask";
				break;
			case 1:
				valueFormatStr = "Bid";
				break;
			case 2:
				valueFormatStr = "Change(value)";
				break;
			case 3:
				valueFormatStr = "Change(%)";
				break;
		}
		switch (update.getCategory()) {
			case 0:
			case 1:
				String[] metalsTypes;
				String[] metalsUnits;
				if(update.getCategory() == 1) {
					label = "Base metals";
					metalsTypes = ctx.getResources().getStringArray(R.array.settings_metal_types);
					metalsUnits = ctx.getResources().getStringArray(R.array.settings_metal_units);
				} else {
					label = "Precious metals";
					metalsTypes = ctx.getResources().getStringArray(R.array.settings_metal_precious_types);
					metalsUnits = ctx.getResources().getStringArray(R.array.settings_metal_precious_units);
				}

				// A Bid selection, for example, gives "<type>_Bid_<currency>_<unit>", each part
				// read from the resource arrays at the stored indexes.
				builder.append(metalsTypes[update.getType()]).append("_").append(valueFormatStr).append("_").
						append(currencies[update.getCurrency()]).append("_").append(metalsUnits[update.getUom()]);
				break;
			case 2:
				label = "Currencies";
				// Direction 0 appends "X=1$USD" and any other direction "X1$USD=1".
				builder.append(currencies[update.getType()]).append("_").append(valueFormatStr).append("_").append(update.getDirection() == 0 ? "X=1$USD" : "X1$USD=1");
				break;
			case 3:
				label = "Oil";
				builder.append("CrudeOil").append("_").append(currencies[update.getCurrency()]);
				break;
			case 4:
				label = "Indices";
				String[] indexTypes = ctx.getResources().getStringArray(R.array.settings_index_types);
				builder.append(indexTypes[update.getType()]);
				break;
			case 5:
				label = "Mining stocks";
				builder.append(valueFormatStr).append("_").append(update.getMiningStocks()[update.getType()]);
		}

		String action = done ? "Done" : "Back";

		EasyTracker.getTracker().trackEvent(label, action, builder.toString(), 0);
	}

	/**
	 * Renders the drawable icon into a bitmap and sets it on the ImageView found under v; the
	 * overload below does the same from text.
	 */
	public static void setChartImage(View v, int imageViewId, int icon, int iconPadding, int iconMargin, String mustache) {
		Bitmap bitmap = MarketUpdateNotification.renderTextResource(v.getContext(), icon, iconPadding, iconMargin, mustache);

		ImageView image = (ImageView) v.findViewById(imageViewId);
		image.setImageBitmap(bitmap);
	}

	public static void setChartImage(View v, int imageViewId, String text, int fontSize, int textPadding, String mustache) {
		Bitmap bitmap = MarketUpdateNotification.renderText(v.getContext(), text, fontSize, textPadding, mustache);

		ImageView image = (ImageView) v.findViewById(imageViewId);
		image.setImageBitmap(bitmap);
	}

	/**
	 * Duration enters precious-metal, base-metal and currency URLs, the currencies array only
	 * precious-metal ones; a category outside 0 to 4 returns an empty string.
	 */
	public static String buildChartUrl(Context ctx, final String duration, final String[] currencies) {
		String chartUrl = "";
		Resources resources;

		// Shared prefix: the configured base URL followed by "live/".
		final String urlEnd = ConfigData.getInstance(ctx).getMiscData(ctx).getBaseUrl() + "live/";

		UpdateNotificationConfig update = UpdateNotificationConfig.getInstance();

		final int type = update.getType();
		final int uom = update.getUom();
		final int currencyIndex = update.getCurrency();

		switch (UpdateNotificationConfig.getInstance().getCategory()) {
			case 0: // precious metals
				resources = ctx.getResources();
				String tempStr = resources.getStringArray(R.array.settings_metal_precious_types)[type];

				chartUrl = urlEnd + tempStr + resources.getString(R.string.url_setting_metals) + CommonData.preciousSymbols[type] + "_" + duration + "_" + currencies[currencyIndex] + "_" + CommonData.preciousUnits[uom] + ".gif";

				break;

			case 1: // base metals
				// Base-metal charts always use "usd", whatever currency is stored.
				chartUrl = urlEnd + "base/438_235/" + CommonData.baseMetalSymbols[type] + "_" + duration + "_usd_" + CommonData.baseUnits[uom] + ".gif";
				break;

			case 2: // currencies
				// The type index is shifted by one, so type 0 reads the second currency code.
				String currency = ctx.getResources().getStringArray(R.array.currency_code)[UpdateNotificationConfig.getInstance().getType() + 1];

				// Built from the base URL itself rather than urlEnd, so no "live/" segment is
				// added.
				String url = ConfigData.getInstance(ctx).getMiscData(ctx).getBaseUrl() + ctx.getString(R.string.url_setting_big_currency).replace("CURR_CODE", currency);
				// The "**" placeholder in the template is replaced by duration.
				chartUrl = url.replace("**", duration);
				break;

			case 3: // oil
				chartUrl = urlEnd + "indexes/438_235/cl_24h.gif";
				break;
			case 4: // indices
				String indexSymbol = CommonData.indexSymbols[type];
				// GFMS maps to a 30-day chart file; every other index maps to a 24-hour one.
				if(indexSymbol.equalsIgnoreCase("GFMS")) {
					chartUrl = urlEnd + "indexes/438_235/GFMS_30d.gif";
				} else {
					chartUrl = urlEnd + "indexes/438_235/" + indexSymbol + "_24h.gif";
				}

				break;
		}

		return chartUrl;
	}
}
