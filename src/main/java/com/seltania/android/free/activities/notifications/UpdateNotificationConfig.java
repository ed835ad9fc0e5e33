/*
 * Holds the notification's current selection (category, type, currency, uom, valueFormatIcon,
 * direction, iconType, refresh rate and display flags) in one shared instance and saves it to two
 * preference files. loadSettings and saveSettings move the main fields to and from
 * NOTIFICATION_SETTINGS. The RADIO_STATE file keeps per-category radio choices: saveRadioSettings
 * and saveRadioIndex write them, and restoreRadioSettings reads them back through
 * applyRadioSettings. Cached data and icon types are keyed on the current category, type, currency
 * and direction, so the setters must run before saveStateData, getStateData, saveIconType or
 * getSavedIconType. Getters of int fields other than iconType turn -1 into 0 and store the 0.
 */
package com.seltania.android.free.activities.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.seltania.android.free.R;
import com.seltania.android.free.activities.utils.AsyncTasks.MiningStocksListDataFetchTask;
import com.seltania.android.free.activities.utils.CommonData;

/**
 * 
 * Contains fields that define how information is displayed in the notification
 * Provides accessors to read/write previously saved state to shared preferences 
 * Singleton
 *
 */
public class UpdateNotificationConfig {

	// category
	// 0 - Precious metal
	// 1 - Base metal
	// 4 - Index
	// 3 - Crude Oil
	// 2 - fx
	// 5 - Mining Stocks
	private int category = 0;
	// selected symbol - by index
	private int type = 0;
	private int valueFormatIcon = 0;
	private boolean showChangeInAnimation = true;

	private boolean autoUpdate = true;
	private int refreshRate = 0;

	private int uom = 0;
	private int currency = 0;
	private int direction = 0;
	// Reflects selected radio button
	private int iconType = 0;

	boolean stickerEnabled = false;

	// mining stocks
	private String[] miningStocks;

	// set once the settings have been loaded
	private boolean loaded = false;
	// whether the notification settings have been modified
	private boolean modified = false;

	/**
	 * Created by the first getInstance call; every later call returns this same object, so all
	 * callers share one selection.
	 */
	static UpdateNotificationConfig instance = null;
	

	// previously selected category
	private static int previousCategory = 0;

	public static UpdateNotificationConfig getInstance() {
		if (instance == null) {
			instance = new UpdateNotificationConfig();
		}
		return instance;
	}

	public static int getPreviousCategory() {
		return previousCategory;
	}
	
	// Key of the currently displayed set of symbols
	// category_type_currency_direction
	private String buildPreferenceKey() {
		// Goes through the getters, so a -1 field becomes 0 in the key: category 2, type 3,
		// currency 1, direction -1 gives "2_3_1_0". uom and valueFormatIcon are not part of the
		// key, so selections that differ only in those share it.
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(getCategory()).append("_").append(getType())
				.append("_").append(getCurrency()).append("_")
				.append(getDirection());

		return stringBuilder.toString();
	}
	
	// Stored radio state of a particular set of symbols
	// currency_uom_valueFormatIcon_direction
	private String buildStateValue() {
		// Reads the fields directly, so -1 is written as "-1". The part order must match the parse
		// order in applyRadioSettings; currency 1, uom 0, valueFormatIcon 2, direction 0 gives
		// "1_0_2_0".
		return currency + "_" + uom + "_" + valueFormatIcon + "_" + direction;
	}
	
	public void setDirection(int position) {
		this.direction = position;
	}

	/**
	 * The mining stock list is joined with "\n" as separator and split on "\n" in loadSettings; the
	 * entries are lines of the server's list, so none contains it. miningStocks must be non-null
	 * here or the loop throws.
	 */
	public void saveSettings(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"NOTIFICATION_SETTINGS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putInt("spinnerCategory", category);
		editor.putInt("spinnerType", type);
		editor.putInt("spinnerCurrency", currency);
		editor.putInt("spinnerUOM", uom);
		editor.putInt("spinnerRefreshRate", refreshRate);
		editor.putInt("spinnerValueFormatIcon", valueFormatIcon);
		editor.putInt("spinnerDirection", direction);

		editor.putInt("iconType", iconType);

		editor.putBoolean("stickerEnabled", stickerEnabled);

		editor.putBoolean("showChangeInAnimation",
				showChangeInAnimation);

		StringBuilder selectedMiningStocksStringBuilder = new StringBuilder();

		// Each entry is followed by "\n", so the stored string ends with a separator; split drops
		// the trailing empty piece on load.
		for (String stock : miningStocks) {
			selectedMiningStocksStringBuilder.append(stock).append("\n");
		}
		editor.putString("miningStocksList",
				selectedMiningStocksStringBuilder.toString());
		editor.apply();
	}

	/**
	 * Looks up the index that saveRadioIndex last saved for this category (0 if none), then
	 * applies the radio state stored for that category and index, which also makes that index the
	 * selected type.
	 */
	public void restoreRadioSettings(Context context, int category) {
		SharedPreferences preferences = context.getSharedPreferences(
		    "RADIO_STATE", Context.MODE_PRIVATE);

		int savedIndex = preferences.getInt(String.valueOf(category), 0);

		applyRadioSettings(context, category, savedIndex);
	}

	public void saveRadioIndex(Context context, int category, int indexChecked) {
		SharedPreferences preferences = context.getSharedPreferences(
		    "RADIO_STATE", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		// The key is the bare category, e.g. "5". saveRadioSettings uses "5_2" and saveIconType a
		// four-part key, so the three kinds of key in RADIO_STATE never collide.
		editor.putInt(String.valueOf(category), indexChecked).apply();

	}

	/**
	 * Puts "_" after each value, so {"1.2", "3"} becomes "1.2_3_", stored under
	 * buildPreferenceKey; a null array writes nothing. A value that contains "_" would come back
	 * from getStateData split into extra entries.
	 */
	public void saveStateData(Context applicationContext,
                          String[] data) {
		if (data != null) {
			SharedPreferences preferences = applicationContext
			    .getSharedPreferences("NOTIFICATION_SETTINGS", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();

			StringBuilder dataStringBuilder = new StringBuilder();

			for (String value : data) {
				dataStringBuilder.append(value).append("_");
			}

			Log.d("SSTAG", "cacheData, state = " + buildPreferenceKey()
			    + ", data = " + dataStringBuilder.toString());
			editor.putString(buildPreferenceKey(), dataStringBuilder.toString());
			editor.apply();
		}

	}
	
	/**
	 * The Boolean is unboxed into the primitive field, so passing null throws
	 * NullPointerException.
	 */
	public void setAutoUpdate(Boolean autoUpdate) {
		this.autoUpdate = autoUpdate;
	}

	public void setStickerEnabled(boolean stickerEnabled) {
		this.stickerEnabled = stickerEnabled;
	}

	public void setMiningStocks(String miningStocks[]) {
		this.miningStocks = miningStocks;
	}

	public void setIconType(int iconType) {
		this.iconType = iconType;
	}

	/**
	 * Each read falls back to the field's current value, so on a first run the defaults stay. An
	 * empty stored mining list splits into {""}, so miningStocks is non-null afterwards. loaded is
	 * set as soon as the fetch task has been started.
	 */
	public void loadSettings(Context context) {

		Log.d("TAG", "called load");
		SharedPreferences settings = context.getSharedPreferences(
				"NOTIFICATION_SETTINGS", Context.MODE_PRIVATE);

		category = settings.getInt("spinnerCategory", category);
		type = settings.getInt("spinnerType", type);
		currency = settings.getInt("spinnerCurrency", currency);
		uom = settings.getInt("spinnerUOM", uom);
		refreshRate = settings.getInt("spinnerRefreshRate", refreshRate);
		valueFormatIcon = settings.getInt("spinnerValueFormatIcon",
				valueFormatIcon);
		direction = settings.getInt("spinnerDirection", direction);

		iconType = settings.getInt("iconType", iconType);

		showChangeInAnimation = settings.getBoolean(
				"showChangeInAnimation", showChangeInAnimation);
		stickerEnabled = settings.getBoolean("stickerEnabled",
				stickerEnabled);

		miningStocks = settings.getString("miningStocksList", "").split(
				"\n");
		MiningStocksListDataFetchTask fetchStockListTask = new MiningStocksListDataFetchTask(
				context);
		fetchStockListTask.execute(new String[] {});
		loaded = true;
	}
	

	/**
	 * Key "category_state", value from buildStateValue: category 0 and state 2 write key "0_2".
	 */
	public void saveRadioSettings(Context context, int category, int state) {
		SharedPreferences preferences = context.getSharedPreferences(
		    "RADIO_STATE", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(String.valueOf(category) + "_" + String.valueOf(state),
				buildStateValue()).apply();
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	/**
	 * Indexes the resource arrays by type. Category 2 reads one entry further, so type 0 gives the
	 * second CurrencyList entry, and category 3 ignores type. Category 5 returns the second
	 * comma-separated field of the type-th mining stock line, so a line with no comma throws. Any
	 * other category, including -1, gives "".
	 */
	public String getCategoryLabel(Context context) {
		String category;

		if (this.category == 0) {
			category = context.getResources().getStringArray(
					R.array.PM)[this.type];
		} else if (this.category == 1) {
			category = context.getResources().getStringArray(
					R.array.BM)[this.type];
		} else if (this.category == 4) {
			category = context.getResources().getStringArray(
					R.array.Indexes)[this.type];
		}

		else if (this.category == 3) {
			category = context.getResources().getString(R.string.cl);
		} else if (this.category == 2) {
			category = context.getResources().getStringArray(
					R.array.CurrencyList)[this.type + 1];
		} else if (this.category == 5) {
			category = UpdateNotificationConfig.getInstance()
					.getMiningStocks()[this.type].trim().split(",")[1];
		} else {
			category = "";
		}

		return category;
	}

	public void setValueFormatIcon(int valueFormatIcon) {
		this.valueFormatIcon = valueFormatIcon;
	}

	/**
	 * With no saved entry, the default "0_0_0_0" zeroes all four fields. type is set before
	 * parsing, so a stored value with fewer than four parts or a non-number throws after type has
	 * already changed.
	 */
	public void applyRadioSettings(Context context, int category, int state) {
		SharedPreferences preferences = context.getSharedPreferences(
		    "RADIO_STATE", Context.MODE_PRIVATE);

		String savedValue = preferences.getString(
		    String.valueOf(category) + "_" + String.valueOf(state), "0_0_0_0");

		String[] separatedValue = savedValue.split("_");

		type = state;

		currency = Integer.parseInt(separatedValue[0]);
		uom = Integer.parseInt(separatedValue[1]);
		valueFormatIcon = Integer.parseInt(separatedValue[2]);
		direction = Integer.parseInt(separatedValue[3]);
	}

	public String[] getMiningStocks() {
		return miningStocks;
	}

	public int getDirection() {
		if (direction == -1) {
			direction = 0;
		}

		return direction;
	}

	public void setCategory(int category) {
		// Calling this twice with the same value leaves previousCategory equal to the current
		// category.
		UpdateNotificationConfig.previousCategory = this.category;
		this.category = category;
	}

	/**
	 * "1.2_3_" splits to {"1.2", "3"}. A missing key gives {""}, which returns null, and so does a
	 * single stored value such as "7_".
	 */
	public String[] getStateData(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"NOTIFICATION_SETTINGS", Context.MODE_PRIVATE);
		String savedData = preferences
				.getString(buildPreferenceKey(), "");
		String[] separated = savedData.split("_");
		if (separated.length == 1) {
			return null;
		} else {
			return separated;
		}

	}

	/**
	 * Keeps iconType per category, type, currency and direction; getSavedIconType returns -1 when
	 * nothing was saved under the current key.
	 */
	public void saveIconType(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
		    "RADIO_STATE", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putInt(buildPreferenceKey(), iconType).apply();

	}

	public void setCurrency(int currency) {
		this.currency = currency;
	}

	public boolean isStickerEnabled() {
		return stickerEnabled;
	}

	public int getIconType() {
		return iconType;
	}

	public int getSavedIconType(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
		    "RADIO_STATE", Context.MODE_PRIVATE);

		int savedIconType = preferences.getInt(buildPreferenceKey(), -1);

		return savedIconType;
	}

	public void setRefreshRate(int refreshRate) {
		this.refreshRate = refreshRate;
	}

	public int getValueFormatIcon() {
		if (valueFormatIcon == -1) {
			valueFormatIcon = 0;
		}

		return valueFormatIcon;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCategory() {
		if (this.category == -1) {
			this.category = 0;
		}
		return category;
	}

	public void setUom(int uom) {
		this.uom = uom;
	}

	public int getCurrency() {
		if (currency == -1) {
			currency = 0;
		}

		return currency;
	}

	public int getRefreshRate() {
		if (refreshRate == -1) {
			refreshRate = 0;
		}

		return refreshRate;
	}

	/**
	 * Index of the selected symbol
	 */
	public int getType() {
		if (type == -1) {
			type = 0;
		}

		return type;
	}

	public int getUom() {
		if (uom == -1) {
			uom = 0;
		}
		return uom;
	}

	/**
	 * Symbol lookups by type cover categories 0, 1 and 4; category 3 gives "CL", and every other
	 * category, including 2 and 5, gives "".
	 */
	public String getCategoryValue() {
		String symbol;
		if (this.category == 0) {
			symbol = CommonData.preciousSymbols[this.type];
		} else if (this.category == 1) {
			symbol = CommonData.baseMetalSymbols[this.type];
		} else if (this.category == 4) {
			symbol = CommonData.indexSymbols[this.type];
		}

		else if (this.category == 3) {
			symbol = "CL";
		} else {
			symbol = "";
		}
		return symbol;
	}

	public Boolean getAutoUpdate() {
		return autoUpdate;
	}

	public boolean isLoaded() {
		return loaded;
	}
	
	public boolean isModified() {
		return modified;
	}
}
