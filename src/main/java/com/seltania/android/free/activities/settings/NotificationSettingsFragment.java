/*
 * Runs the settings screen of a price notification together with a live preview of it. Spinners
 * pick category, type, currency, unit, value format, direction and refresh rate, and radio buttons
 * pick icon type 0, 1 or 2. Changes go into the shared UpdateNotificationConfig, and commitChanges
 * restarts NotificationViewService. updateChartFromIntent draws the preview from a price array
 * that comes from "price_updated" or "no_internet_connection" broadcasts, or from cached state
 * data. A chart image is fetched for each duration. onCreateView binds views, opens prefs, builds
 * spinners and loads config in that order. onResume registers the receiver and loads data, and
 * onPause unregisters it and saves.
 */
package com.seltania.android.free.activities.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.seltania.android.free.activities.R;
import com.seltania.android.free.activities.notifications.KcastAlertDialog;
import com.seltania.android.free.activities.notifications.MarketUpdateNotification;
import com.seltania.android.free.activities.notifications.NotificationView;
import com.seltania.android.free.activities.notifications.NotificationViewService;
import com.seltania.android.free.activities.notifications.UpdateNotificationConfig;
import com.seltania.android.free.activities.settings.spinner.utils.CategorySpinner;
import com.seltania.android.free.activities.settings.spinner.utils.CurrencySpinner;
import com.seltania.android.free.activities.settings.spinner.utils.DirectionSpinner;
import com.seltania.android.free.activities.settings.spinner.utils.RefreshTimerSpinner;
import com.seltania.android.free.activities.settings.spinner.utils.SpinnerController;
import com.seltania.android.free.activities.settings.spinner.utils.TypeSpinner;
import com.seltania.android.free.activities.settings.spinner.utils.UOMSpinner;
import com.seltania.android.free.activities.settings.spinner.utils.ValueFormatSpinner;
import com.seltania.android.free.activities.utils.CommonData;
import com.seltania.android.free.activities.utils.ImageDownloadTask;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressWarnings("deprecation")
public class NotificationSettingsFragment extends Fragment {

    /**
     * Parses the timestamp in prices[1] using the pattern "yyyy-MM-dd HH:mm:ss". It is created at
     * the end of onCreateView, which is before onResume first delivers price data.
     */
    SimpleDateFormat dateFormat;

    /**
     * Holds the last value formatted with a DecimalFormat, or "" when formatting fails. Both
     * onRadioChanged and updateChartFromIntent write it and read it right after writing.
     */
    String formattedValue;

    /**
     * These fields are static, so the last price array and its numeric value outlive this fragment
     * instance. loadCurrentPrice and updateChartFromIntent write them.
     */
    public static String[] currentPrice;
    /**
     * Holds calculatePrice applied to the latest prices. onRadioChanged and the default icon
     * choice in updateChartFromIntent compare it with 100, and both skip that comparison while it
     * is null.
     */
    public static BigDecimal currentPriceValue;

    /**
     * Receives the two local broadcasts registered in onResume. After updating the preview it
     * hides the progress overlay that each change shows, so the overlay stays up from a change
     * until the next broadcast arrives.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            handleBroadcast(intent);
            setProgressVisible(false);
        }
    };

    /**
     * ButterKnife.inject fills these view fields in onCreateView, and the injector's reset sets
     * them back to null. They are package-private so the injector can reach them.
     */
    Spinner spinnerCategory;
    Spinner spinnerType;
    Spinner spinnerCurrency;
    Spinner spinnerUOM;
    Spinner spinnerRefreshRate;
    Spinner spinnerValueFormatIcon;
    Spinner spinnerDirection;
    TextView mLast2DecimalLabel;
    TextView mLast2IntLabel;
    RadioButton radioLast2int;
    RadioButton radioLast2decimal;
    RadioButton radioNoIcon;
    CheckBox stickerCheckbox;
    RelativeLayout chartContainer;
    ImageView chartImage;
    ProgressBar chartProgressBar;
    TextView noConnectionError;
    RelativeLayout chartHeader;
    RadioGroup durationRadioGroup;
    CheckBox bootCompleteCheckbox;
    RelativeLayout mProgressLayout;
    /**
     * Holds the eight duration buttons in injector order. refreshChart hides entries 0, 1 and 7 by
     * their index.
     */
    RadioButton[] periodButtons;

    /**
     * loadConfig sets this to the UpdateNotificationConfig singleton. Every handler assumes
     * loadConfig has already run.
     */
    UpdateNotificationConfig config;
    /**
     * Holds the "notifications_settings" preferences. onCreateView opens them before calling
     * loadConfig, because loadConfig calls saveStartOnBoot, which writes through this field.
     */
    private SharedPreferences prefs;
    Typeface boldTypeface,regularTypeface;
    /**
     * Only UNDO in the no icon warning sets this to true. After that, onDoneButton leaves without
     * showing the warning again.
     */
    boolean confirmed = false;
    /**
     * Icon type that UNDO in the no icon warning brings back: the one shown before "no icon" was
     * confirmed, which saves 2 over it.
     */
    private int iconTypeBeforeNoIcon = 0;
    /**
     * applySpinnerSelection uses this to show and hide the dropdown rows for each category. It is
     * built from the root view in onCreateView.
     */
    private DropdownViewsController dropdownViews;
    private SpinnerController spinnerController;
    /**
     * Tracks the overlay state, so setProgressVisible acts only when the state changes and
     * visibleSince keeps the time the overlay was first shown.
     */
    private boolean progressVisible = false;
    private long visibleSince;
    /**
     * Holds the currency codes passed to buildChartUrl. onResume loads them before anything builds
     * a chart URL.
     */
    private String[] currencyCodes;
    /**
     * Holds the chart duration string sent to buildChartUrl. refreshChart resets it for each
     * category, and onDurationChanged sets it from a button's tag.
     */
    private String duration = "24h";

    /**
     * Leaves the screen through SettingsActivity.handleBackPressed. The exception is when icon
     * type 2 is checked and not yet confirmed: then a warning dialog decides. The host activity
     * must be a SettingsActivity, or the cast throws ClassCastException.
     */
    void onDoneButton(View view){

        // The "userClicked" flag in "firstTime" is written only while it is still false, so later
        // clicks cost only a read.
        if (!(getActivity().getSharedPreferences("firstTime", Context.MODE_PRIVATE).getBoolean("userClicked", false)))
            getActivity().getSharedPreferences("firstTime", Context.MODE_PRIVATE).edit().putBoolean("userClicked", true).apply();
        /**
         * If icons are off - show a warning with a button to turn them back on.
         */
        if (!confirmed && radioNoIcon.isChecked()){

            // Primary button: leave with no icon. Secondary button UNDO: bring back the icon type
            // shown before "no icon", which also re-enables start on boot.
            final KcastAlertDialog dialog = new KcastAlertDialog(getActivity());
            dialog.setTitle(getString(R.string.WARNING));
            dialog.setMessage(getString(R.string.title_android_notifications_hidden));
            dialog.showIcon(R.drawable.warning);
            // The primary button closes the dialog and leaves with no icon, and confirmed stays
            // false.
            dialog.setPrimaryButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    ((SettingsActivity) getActivity()).handleBackPressed();
                }
            });
            dialog.setSecondaryButton(getString(R.string.UNDO), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                    // onRadioChanged's YES path has already saved 2 in config and prefs, so the
                    // type it replaced is restored and saved again.
                    radioLast2int.setChecked(iconTypeBeforeNoIcon == 0);
                    radioLast2decimal.setChecked(iconTypeBeforeNoIcon == 1);
                    radioNoIcon.setChecked(iconTypeBeforeNoIcon == 2);
                    saveRadioSelection();

                    // make sure restoring an icon turns on run on start up
                    saveStartOnBoot(true);

                    // The restored icon type is committed to the service before leaving. Setting
                    // confirmed afterwards stops a later onDoneButton from warning again.
                    commitWithoutAnimation();
                    confirmed = true;
                    ((SettingsActivity) getActivity()).handleBackPressed();
                }
            });
            dialog.show();
        } else {
            ((SettingsActivity) getActivity()).handleBackPressed();
            // trackSettings is told whether a view was passed, so a call with a null view is
            // distinguished from a real button click.
            NotificationSettingsUtils.trackSettings(getActivity(), (view != null));
        }
    }

    /**
     * Checks only the tapped button, then picks one of three paths. No icon asks for confirmation;
     * radioLast2int with a value under 100 warns first; any other choice saves and commits at
     * once. Each dialog's buttons either save and commit, or put the radios back to
     * config.getIconType().
     */
    void onRadioChanged(View v) {

        if (!(getActivity().getSharedPreferences("firstTime", Context.MODE_PRIVATE).getBoolean("userClicked", false)))
            getActivity().getSharedPreferences("firstTime", Context.MODE_PRIVATE).edit().putBoolean("userClicked", true).apply();

        // The three buttons are checked by hand, so exactly one is on whether or not they share a
        // group.
        radioLast2int.setChecked(v == radioLast2int);
        radioLast2decimal.setChecked(v == radioLast2decimal);
        radioNoIcon.setChecked(v == radioNoIcon);

        if (v == radioNoIcon) {

            final KcastAlertDialog dialog = new KcastAlertDialog(getActivity());
            dialog.setTitle(getString(R.string.ARE_YOU_SURE));
            dialog.setPrimaryButton(getString(R.string.YES), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                    // iconTypeBeforeNoIcon keeps the last type other than 2. Pressing YES while 2
                    // is already saved therefore does not make UNDO restore 2.
                    if (config.getIconType() != 2)
                        iconTypeBeforeNoIcon = config.getIconType();
                    // saveRadioSelection reads the radios checked above, so it stores 2. The
                    // overlay then stays up until the next broadcast arrives.
                    saveRadioSelection();
                    setProgressVisible(true);
                    commitWithoutAnimation();
                }
            });
            dialog.setSecondaryButton(getString(R.string.CANCEL), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();

                    // CANCEL puts the radios back to the type held in config. It also re-enables
                    // the sticker checkbox that the last line of this method disables.
                    int iconType = config.getIconType();
                    radioLast2int.setChecked(iconType == 0);
                    radioLast2decimal.setChecked(iconType == 1);
                    radioNoIcon.setChecked(iconType == 2);
                    stickerCheckbox.setEnabled(true);
                }
            });
            dialog.show();

        } else if (v == radioLast2int && (currentPriceValue != null) && (currentPriceValue.floatValue() < 100)) {

            final KcastAlertDialog dialog = new KcastAlertDialog(getActivity());
            String title = getString(R.string.last2dec_warning);
            // calculate current value in the last quote of item
            double number = calculatePrice(currentPrice);
            DecimalFormat decimalFormat = NotificationSettingsUtils.getDecimalFormat(config.getCategory());
            String[] valueBlocks;
            // Grouping separators are stripped, then the rest is split at the decimal separator,
            // which is escaped because split takes a regex. With grouping "," and decimal ".",
            // "1,234.56" becomes "1234.56" and then {"1234", "56"}. A NullPointerException falls
            // back to {"0", "0"}.
            try {
                formattedValue = decimalFormat.format(number);
                valueBlocks = formattedValue.replace(String.valueOf(decimalFormat.getDecimalFormatSymbols().getGroupingSeparator()), "")
                        .split(String.format("\\%s", String.valueOf(decimalFormat.getDecimalFormatSymbols().getDecimalSeparator())));
            } catch (NullPointerException e) {
                formattedValue = "";
                valueBlocks = new String[]{"0", "0"};
            }

            int selectedItemPosition = spinnerCategory.getSelectedItemPosition();
            // Only category position 3 puts a volume_values entry in the title, taken at that same
            // position. Every other category uses "".
            String uomString = selectedItemPosition == 3 ? getActivity().getResources().getStringArray(R.array.volume_values)[spinnerCategory.getSelectedItemPosition()] : "";
            String typeLabel = "";
            // The type name is added for every category except 3 and unknown ones.
            switch (config.getCategory()) {
                case 0:
                case 1:
                case 2:
                case 4:
                case 5:
                    typeLabel = spinnerController.typeSpinner.getSelectedValue();
                    break;
                default:
                    break;
            }
            // The title arguments are, in order: unit plus type name, the value, the value plus
            // 0.02, and its whole part. For 12.34 these are 12.34 and 12.36 as formatted by
            // decimalFormat, then "12".
            dialog.setTitle(String.format(title, uomString + typeLabel, decimalFormat.format(number), decimalFormat.format(number + 0.02), valueBlocks[0]));

            dialog.setMessage(getString(R.string.CONFIRM_CALLTOACTION));
            dialog.setIconVisibility(View.GONE);

            dialog.setPrimaryButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                    saveRadioSelection();
                    setProgressVisible(true);
                    commitWithoutAnimation();
                }
            });
            // Declining restores the radios from config, so nothing is saved.
            dialog.setSecondaryButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    int iconType = config.getIconType();
                    radioLast2int.setChecked(iconType == 0);
                    radioLast2decimal.setChecked(iconType == 1);
                    radioNoIcon.setChecked(iconType == 2);
                }
            });
            dialog.show();

        } else {
            // This branch covers radioLast2decimal, and radioLast2int at a value of 100 or more.
            // Both are saved and committed with no dialog.
            radioLast2int.setChecked(v == radioLast2int);
            radioLast2decimal.setChecked(v == radioLast2decimal);
            radioNoIcon.setChecked(v == radioNoIcon);
            saveRadioSelection();
            setProgressVisible(true);
            commitWithoutAnimation();
        }
        // The checkbox is disabled for a no icon click even before it is confirmed. CANCEL
        // re-enables it, and YES leaves it off.
        stickerCheckbox.setEnabled(v != radioNoIcon);
    }

    /**
     * Commits with animation, then marks the shared config as modified when the sticker is turned
     * on. Turning it off still commits but sets no flag.
     */
    void onStickerCheckbox(CheckBox checkbox) {
        commitChanges(true);
        if (checkbox.isChecked()) {
            UpdateNotificationConfig.getInstance().setModified(true);
        }
    }

    /**
     * Maps the checked radio to 0, 1 or 2, using 0 when none is checked. It sets that type in
     * config and persists it with saveIconType, whereas commitChanges only sets it.
     */
    final void saveRadioSelection() {
        int iconType = 0;

        if (radioLast2int.isChecked())
            iconType = 0;
        else if (radioLast2decimal.isChecked())
            iconType = 1;
        else if (radioNoIcon.isChecked())
            iconType = 2;

        config.setIconType(iconType);
        config.saveIconType(getActivity());

    }

    /**
     * The tag holds the duration string; a tag that is not a String makes the cast fail. The URL
     * is built once for the log and again for the download task, which loads the image into the
     * chart views.
     */
    void onDurationChanged(RadioButton button) {
        // tag contains duration
        duration = (String) button.getTag();
        Log.d("TAG", "url: " + NotificationSettingsUtils.buildChartUrl(getActivity(), duration, currencyCodes));
        new ImageDownloadTask(getActivity(), chartProgressBar, chartImage, noConnectionError)
                .execute(new String[] { NotificationSettingsUtils.buildChartUrl(getActivity(), duration, currencyCodes) });
    }

    /**
     * Resets the duration choice for the current category and type, then downloads that chart. The
     * group and all buttons are made visible first, so buttons hidden for an earlier category
     * never stay hidden.
     */
    final void refreshChart() {
        int type = config.getType();

        durationRadioGroup.setVisibility(View.VISIBLE);
        for (RadioButton btn : periodButtons) {
            btn.setVisibility(View.VISIBLE);
        }
        // set the default UI state
        switch (config.getCategory()) {
            case 0:
                if (CommonData.preciousSymbols[type].equalsIgnoreCase("RH")) {
                    periodButtons[0].setVisibility(View.GONE);
                    periodButtons[1].setVisibility(View.GONE);
                    periodButtons[7].setVisibility(View.GONE);
                    // check() selects a button without a click, so onDurationChanged does not run.
                    // That is why duration is set here by hand to match the selection.
                    durationRadioGroup.check(R.id.period_1month);
                    duration = "30d";
                } else {
                    durationRadioGroup.check(R.id.period_12h);
                    duration = "24h";
                }
                break;
            case 1:
                periodButtons[1].setVisibility(View.GONE);
                periodButtons[7].setVisibility(View.GONE);
                if (CommonData.baseMetalSymbols[type].equalsIgnoreCase("UR")) {
                    periodButtons[0].setVisibility(View.GONE);
                    durationRadioGroup.check(R.id.period_1month);
                    duration = "30d";
                } else {
                    durationRadioGroup.check(R.id.period_12h);
                    duration = "24h";
                }
                break;
            case 2:
                periodButtons[1].setVisibility(View.GONE);
                durationRadioGroup.check(R.id.period_12h);
                duration = "24h";
                break;
            case 3:
            // Categories 3 to 5 hide the whole duration group but still keep "24h" for the URL,
            // and the chart download below still runs for them.
            case 4:
                durationRadioGroup.setVisibility(View.GONE);
                durationRadioGroup.check(R.id.period_12h);
                duration = "24h";
                break;
            case 5:
                durationRadioGroup.setVisibility(View.GONE);
                durationRadioGroup.check(R.id.period_12h);
                duration = "24h";
                break;
            default:
                durationRadioGroup.check(R.id.period_12h);
                duration = "24h";
                break;
        }
        Log.d("TAG", "url: " + NotificationSettingsUtils.buildChartUrl(getActivity(), duration, currencyCodes));
        new ImageDownloadTask(getActivity(), chartProgressBar, chartImage, noConnectionError)
                .execute(new String[] { NotificationSettingsUtils.buildChartUrl(getActivity(), duration, currencyCodes) });
    }

    /**
     * apply() writes asynchronously. onCreateView reads this key back for the hidden boot
     * checkbox.
     */
    void saveStartOnBoot(boolean startOnBoot) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("start_on_boot_complete", startOnBoot);
        editor.apply();
    }

    void onBootCheckboxChanged(CheckBox checkbox) {
        saveStartOnBoot(checkbox.isChecked());
    }

    /**
     * Reads the cached state data. If there is any, it feeds it through handleBroadcast as a
     * synthetic "price_updated" intent, so the preview is drawn exactly as for a live update.
     * Without data, the offline panel is shown instead.
     */
    private void loadCurrentPrice() {
        ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        connMgr.getActiveNetworkInfo();
        currentPrice = UpdateNotificationConfig.getInstance().getStateData(getActivity());
        if (currentPrice != null) {
            Intent intent = new Intent("price_updated");
            intent.putExtra("current_price", currentPrice);
            handleBroadcast(intent);
            // This runs after handleBroadcast. On the main thread, runOnUiThread has already run
            // updateChartFromIntent's Runnable, which replaced currentPrice with the converted
            // array.
            currentPriceValue = new BigDecimal(calculatePrice(currentPrice));
        } else {
            showOfflineState(getActivity());
        }
    }

    /**
     * Picks one entry of the price array by value format and category, and parses it. Categories
     * other than 3 and 4 use index 3, 2, 4 or 5 for formats 0 to 3. Categories 3 and 4 use index
     * 2, 3 or 4 for formats 0 to 2. Any other format returns 0. The chosen entry must parse as a
     * number and must exist in the array.
     */
    private double calculatePrice(String[] prices) {
        double value = 0D;

        if (config.getCategory() != 4 && config.getCategory() != 3) {
            switch (config.getValueFormatIcon()) {
                case 0:
                    value = Double.valueOf(prices[3]);
                    if ((config.getCategory() == 2)
                            && spinnerDirection.getSelectedItemPosition() == 1) {
                        // Currencies with the direction spinner at position 1 show the inverse
                        // quote, so 1.25 becomes 0.8. Formats 2 and 3 are never inverted.
                        value = 1 / value;
                    }
                    break;
                case 1:
                    value = Double.valueOf(prices[2]);
                    if ((config.getCategory() == 2)
                            && spinnerDirection.getSelectedItemPosition() == 1) {
                        value = 1 / value;
                    }
                    break;
                case 2:
                    value = Double.valueOf(prices[4]);
                    break;
                case 3:
                    value = Double.valueOf(prices[5]);
                    break;
                default:
                    break;
            }
        } else {
            switch (config.getValueFormatIcon()) {
                case 0:
                    value = Double.valueOf(prices[2]);
                    break;
                case 1:
                    value = Double.valueOf(prices[3]);
                    break;
                case 2:
                    value = Double.valueOf(prices[4]);
                    break;
                default:
                    break;
            }
        }

        return value;
    }

    /**
     * Save the spinner selections to the config object.
     */

    final void saveSpinnerSelections() {
        // Spinner positions are stored, not item values. The refresh rate is stored separately, in
        // commitChanges.
        config.setCategory(spinnerCategory.getSelectedItemPosition());
        config.setType(spinnerType.getSelectedItemPosition());
        config.setCurrency(spinnerCurrency.getSelectedItemPosition());
        config.setUom(spinnerUOM.getSelectedItemPosition());
        config.setValueFormatIcon(spinnerValueFormatIcon.getSelectedItemPosition());
        config.setDirection(spinnerDirection.getSelectedItemPosition());
    }

    /**
     * Flag icons are indexed by config.getType() + 1 for category 2. This is the same offset used
     * with notif_currency_types for the currency name.
     */
    public final static int[] iconIds = {
            R.drawable.wheat,
            R.drawable.corn,
            R.drawable.gba,
            R.drawable.ind,
            R.drawable.myr,
            R.drawable.peso,
            R.drawable.yen,
            R.drawable.ruble,
            R.drawable.gbp,
            R.drawable.zar,
            R.drawable.eur,
            R.drawable.cad,
            R.drawable.aud,
            R.drawable.fra,
            R.drawable.global_data_cny,
    };

    /**
     * Sets the header text to the category's volume_values entry, then switches the dropdown rows
     * and the spinner controller mode, passing on didUserSelect. getView() is still null while
     * onCreateView runs loadConfig, so that first call leaves the header text unset.
     */
    private void applySpinnerSelection(Context context, int selectedCategory, boolean didUserSelect) {

        if (getView() != null) {
            TextView dropdownText = (TextView) getView().findViewById(R.id.tv_uom_currency_type);
            String[] uomCurrencyType = context.getResources().getStringArray(R.array.volume_values);
            dropdownText.setText(uomCurrencyType[selectedCategory]);
        }

        // An unknown category changes neither the dropdowns nor the spinner mode.
        switch (selectedCategory) {
            case 0:
                dropdownViews.showWithoutDirection();
                spinnerController.applyPreciousMetalsMode(didUserSelect);
                break;
            case 1:
                dropdownViews.showWithoutDirection();
                spinnerController.applyBaseMetalsMode(didUserSelect);
                break;
            case 2:
                dropdownViews.showDirectionOnly();
                spinnerController.applyCurrenciesMode(didUserSelect);
                break;
            case 3:
                dropdownViews.hideUom();
                spinnerController.applyOilMode(didUserSelect);
                break;
            case 4:
                dropdownViews.showValueFormatOnly();
                spinnerController.applyIndicesMode(didUserSelect);
                break;
            case 5:
                dropdownViews.hideChart();
                spinnerController.applyMiningStocksMode(didUserSelect);
                break;
            default:
                break;
        }
    }

    /**
     * Posts a reset of the preview to its offline look onto the main thread. The reset shows the
     * no data text, the current time as "dd-MMM hh:mm aa", and the offline panel without its
     * gradient, and it sets both trend icons to the add drawable. A null activity, as after
     * detaching, skips all of this.
     */
    private void showOfflineState(FragmentActivity fragmentActivity) {
        if (fragmentActivity != null) {
            fragmentActivity.runOnUiThread(new Runnable() {
                public void run() {

                    RelativeLayout offlineStatus = (RelativeLayout) getView().findViewById(R.id.offline_chart_layout);
                    NotificationSettingsUtils.setChartImage(getView(), R.id.offline_widget_message, R.string.NO_DATA,
                            Color.BLACK, 15, "fonts/DroidSans-Bold.ttf");

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    Date date = calendar.getTime();
                    SimpleDateFormat formatted = new SimpleDateFormat("dd-MMM hh:mm aa");

                    NotificationSettingsUtils.setChartImage(getView(), R.id.offline_widget_time, formatted.format(date),
                            0xFF909090, 11, "fonts/DroidSans.ttf");
                    View offlineShadow = offlineStatus.findViewById(R.id.offline_gradient);
                    offlineShadow.setVisibility(View.GONE);
                    offlineStatus.setVisibility(View.VISIBLE);

                    ImageView ivSpread = (ImageView) getView().findViewById(R.id.iv_spread_mark);
                    Drawable drawOffline = getResources().getDrawable(R.drawable.add);
                    ivSpread.setImageDrawable(drawOffline);

                    ImageView statusTrendDecimal = (ImageView) getView().findViewById(R.id.iv_status_trend_decimal);
                    statusTrendDecimal.setImageDrawable(getResources().getDrawable(R.drawable.add));
                }
            });
        }
    }

    /**
     * Draws the preview on the main thread from the intent's "current_price" array after
     * convertUnits. online is false for cached data after a no connection broadcast, which selects
     * the no data message. The method also updates the static prices and the trend icons. Unless
     * no icon is checked, it syncs the radios with the saved icon type.
     */
    private void updateChartFromIntent(final FragmentActivity context, Intent intent, final boolean online) {

        // The conversion runs on the caller's thread, before the work is posted.
        final String[] prices = MarketUpdateNotification.convertUnits((String[]) intent.getSerializableExtra("current_price"));
        if (context != null) {
            context.runOnUiThread(new Runnable() {
                public void run() {

                    RelativeLayout offlineLayout = (RelativeLayout) getView().findViewById(R.id.offline_chart_layout);
                    offlineLayout.setVisibility(View.GONE);
                    Boolean isAutoUpdate = config.getAutoUpdate();
                    // Values are drawn in gray while auto update is off.
                    int textColor = isAutoUpdate ? Color.BLACK : Color.argb(0xFF, 0x66, 0x66, 0x66);
                    int mCategory = config.getCategory();

                    currentPrice = prices;
                    currentPriceValue = new BigDecimal(calculatePrice(prices));

                    if (mCategory == 2) {
                        getView().findViewById(R.id.global_flag).setVisibility(View.VISIBLE);
                        ((ImageView) getView().findViewById(R.id.global_flag)).setImageResource(iconIds[config.getType() + 1]);
                    } else {
                        getView().findViewById(R.id.global_flag).setVisibility(View.GONE);
                    }

                    // The currency label comes from the type (offset by one) for currencies, is
                    // fixed to "CAD" for category 5, and comes from the currency spinner
                    // otherwise.
                    String currency;
                    if (config.getCategory() == 2) {
                        currency = (getResources().getStringArray(R.array.notif_currency_types)[config.getType() + 1]);
                    } else if (config.getCategory() == 5) {
                        currency = "CAD";
                    } else {
                        currency = getResources().getStringArray(R.array.notif_currency_types)[config.getCurrency()];
                    }

                    String uom;
                    // Categories 0 and 1 append a unit from the volume or weight unit array at
                    // config.getUom(). An empty unit leaves the currency followed by a space.
                    if (mCategory < 2) {

                        String unit = getResources().getStringArray(
                                mCategory == 0 ? R.array.volumeunit_values
                                        : R.array.weightunit_values)[config.getUom()];
                        uom = currency + (unit.length() > 0 ? " / " + unit : " ");

                    } else if (mCategory == 2) {

                        // Currencies read as "<currency> v USD" followed by how X is quoted, which
                        // depends on the direction spinner position.
                        uom = currency;
                        uom += " v USD";
                        if (spinnerDirection.getSelectedItemPosition() == 0) {
                            uom += ", X = 1$USD";
                        } else {
                            uom += ", X1$USD = 1";
                        }

                    } else if (mCategory == 5) {

                        uom = "CAD";

                    } else if (mCategory != 3) {
                        uom = " ";
                    } else {
                        uom = currency;
                    }

                    Bitmap unitLabel = MarketUpdateNotification.renderText(context, uom,
                            0xFF909090, 12, "fonts/DroidSans.ttf");

                    if ((config.getCategory() != 4) && (config.getCategory() != 3)) {
                        getView().findViewById(R.id.tv_currency_only).setVisibility(View.VISIBLE);
                        ((ImageView) getView().findViewById(R.id.tv_currency_only)).setImageBitmap(unitLabel);
                    } else if (config.getCategory() == 3) {
                        getView().findViewById(R.id.tv_currency_only).setVisibility(View.VISIBLE);
                        ((ImageView) getView().findViewById(R.id.tv_currency_only)).setImageBitmap(unitLabel);
                    } else {
                        getView().findViewById(R.id.tv_currency_only).setVisibility(View.VISIBLE);
                        ((ImageView) getView().findViewById(R.id.tv_currency_only)).setImageBitmap(unitLabel);
                    }

                    // The bid is prices[2], inverted the same way as in calculatePrice for
                    // currencies at direction 1.
                    double last = Double.valueOf(prices[2]);

                    if ((mCategory == 2)
                            && (spinnerDirection.getSelectedItemPosition() == 1)) {
                        last = 1 / last;
                    }

                    // Categories 3 and 4 show a single value with a blank label and no ask.
                    String inputStr = (mCategory == 3 ||
                            mCategory == 4) ? " " : "Bid: ";
                    NotificationSettingsUtils.setChartImage(getView(), R.id.tv_bid, inputStr,
                            Color.BLACK, 15, "fonts/DroidSans.ttf");

                    Bitmap lastLabel = MarketUpdateNotification.renderText(context, NotificationSettingsUtils.getDecimalFormat(mCategory).format(last),
                            textColor, 15, "fonts/DroidSans-Bold.ttf");

                    ImageView statusBidImage = (ImageView) getView().findViewById(R.id.iv_status_bid_data);
                    statusBidImage.setImageBitmap(lastLabel);

                    if (!(mCategory == 4 ||
                            mCategory == 3)) {

                        Bitmap askLabel = MarketUpdateNotification.renderText(context, "Ask: ",
                                Color.BLACK, 15, "fonts/DroidSans.ttf");

                        ((ImageView) getView().findViewById(R.id.tv_ask)).setImageBitmap(askLabel);
                        getView().findViewById(R.id.tv_ask).setVisibility(View.VISIBLE);

                        double ask = Double.valueOf(prices[3]);
                        if ((mCategory == 2) && (spinnerDirection.getSelectedItemPosition() == 1)) {
                            ask = 1 / ask;
                        }
                        Bitmap askTextValue = MarketUpdateNotification.renderText(context, NotificationSettingsUtils.getDecimalFormat(mCategory).format(ask),
                                textColor, 15, "fonts/DroidSans-Bold.ttf");

                        ((ImageView) getView().findViewById(R.id.iv_status_ask_data)).setImageBitmap(askTextValue);
                        getView().findViewById(R.id.iv_status_ask_data).setVisibility(View.VISIBLE);

                    } else {

                        getView().findViewById(R.id.tv_ask).setVisibility(View.GONE);
                        getView().findViewById(R.id.iv_status_ask_data).setVisibility(View.GONE);

                    }

                    ImageView statusGlobalMessage = (ImageView) getView().findViewById(R.id.global_message);
                    // The message follows a priority: the offline no data text first, then the
                    // auto update off text; otherwise the message is cleared and hidden.
                    if (!online) {
                        statusGlobalMessage.setImageBitmap(MarketUpdateNotification.renderText(getActivity(), context.getString(R.string.NO_DATA),
                                textColor, 11, "fonts/DroidSans.ttf"));
                        statusGlobalMessage.setVisibility(View.VISIBLE);
                    } else if (!isAutoUpdate) {
                        statusGlobalMessage.setImageBitmap(MarketUpdateNotification.renderText(getActivity(), context.getString(R.string.auto_update_off),
                                textColor, 11, "fonts/DroidSans.ttf"));
                        statusGlobalMessage.setVisibility(View.VISIBLE);
                    } else {
                        statusGlobalMessage.setImageBitmap(null);
                        statusGlobalMessage.setVisibility(View.GONE);
                    }

                    String spreadString = "";
                    String volumeString = "";

                    // The change and percent come from indices 4 and 5. They come from 3 and 4
                    // instead when the array has five entries or the category is 3 or 4.
                    if (!((prices.length == 5) || (mCategory == 3) || (mCategory == 4))) {
                        spreadString = prices[4];
                        volumeString = prices[5];
                    } else {
                        spreadString = prices[3];
                        volumeString = prices[4];
                    }

                    float mPriceSpread = Float.parseFloat(spreadString);
                    float dataPercentage = Float.parseFloat(volumeString);

                    float percentSpread = 0;
                    // For currencies at config direction 1, the change is restated for the inverse
                    // quote. With change 0.5 and percent 25: 100/125 = 0.8, (1 - 0.8) * 100 = 20,
                    // negated to -20, and the change becomes 0.5 / 25 * -20 = -0.4. A zero change
                    // or zero percent keeps both as they are.
                    if ((mCategory == 2)
                            && (config.getDirection() == 1)
                            && ((mPriceSpread != 0) && (dataPercentage != 0))) {
                        percentSpread = 100 / (100 + dataPercentage);

                        percentSpread = (1 - percentSpread) * 100;
                        percentSpread = percentSpread * -1;

                        mPriceSpread = (mPriceSpread / dataPercentage) * percentSpread;

                    } else {
                        percentSpread = dataPercentage;
                    }

                    String spreadChangePercentStr = String.format("Chg: %s (%s%%)",
                            NotificationSettingsUtils.getSignedDecimalFormat(0, true).format(mPriceSpread),
                            NotificationSettingsUtils.getSignedDecimalFormat(0, false).format(percentSpread));

                    // The color follows the sign of the change: negative, positive, or the
                    // secondary text color at zero.
                    int newColor = mPriceSpread < 0 ? R.color.widget_negative : mPriceSpread > 0 ? R.color.widget_positive
                            : R.color.text_color_secondary;
                    Bitmap spreadAndPercentDataLabel = MarketUpdateNotification.renderText(context,
                            spreadChangePercentStr,
                            (getResources().getColor(newColor)),
                            16,
                            "fonts/DroidSans.ttf");

                    ((ImageView) getView().findViewById(R.id.iv_status_spread_and_volume_data)).
                        setImageBitmap(spreadAndPercentDataLabel);

                    // A timestamp that does not parse leaves the last update image as it was.
                    try {
                        Date date = dateFormat.parse(prices[1]);
                        SimpleDateFormat finalFormat = new SimpleDateFormat("dd-MMM hh:mm aa");
                        Bitmap timeLabel = MarketUpdateNotification.renderText(context, finalFormat.format(date),
                                0xFF909090, 14, "fonts/DroidSans.ttf");
                        ((ImageView) getView().findViewById(R.id.iv_status_last_update_data)).setImageBitmap(timeLabel);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    /**
                     * Update spread, last, and trending icons
                     */

                    double number = calculatePrice(prices);

                    // Value formats 2 and 3 use category 0's decimal format, whatever the
                    // category.
                    DecimalFormat decimalFormat =
                            ((config.getValueFormatIcon() == 2) || (config.getValueFormatIcon() == 3))
                                    ? NotificationSettingsUtils.getDecimalFormat(0)
                                    : NotificationSettingsUtils.getDecimalFormat(mCategory);
                    String[] valueBlocks;

                    try {
                        formattedValue = decimalFormat.format(number);
                        valueBlocks = formattedValue.replace(String.valueOf(decimalFormat.getDecimalFormatSymbols().getGroupingSeparator()), "")
                                .split(String.format("\\%s", String.valueOf(decimalFormat.getDecimalFormatSymbols().getDecimalSeparator())));
                    } catch (NullPointerException e) {
                        formattedValue = "";
                        valueBlocks = new String[] { "0", "0" };
                    }

                    // The sign of prices[4] (-1, 0 or 1, from compareTo) sets the trend direction
                    // of both trend icons. Whether it is positive also picks the up or down spread
                    // mark.
                    BigDecimal decimalValue = new BigDecimal(prices[4]);
                    String formatted = formattedValue.replace(",", "");
                    // Takes the rounded value's last two whole digits: 1234.56 rounds to 1235, and
                    // 1235 % 100 is 35. Commas are removed first so that Double.valueOf can parse
                    // the string.
                    int firstValue = (int) Math.round(Double.valueOf(formatted)) % 100;
                    int spreadValue = decimalValue.compareTo(new BigDecimal(0));

                    int resourceId = MarketUpdateNotification.getTrendIconId(getActivity(), false, Math.abs(firstValue), spreadValue);

                    // A resource id of 0 leaves the previous icon in place.
                    if (resourceId != 0) {
                        Drawable trendIcon = getResources().getDrawable(resourceId);
                        ((ImageView) getView().findViewById(R.id.iv_spread_mark)).setImageDrawable(trendIcon);
                    }

                    boolean isPadded;
                    int lastValue;
                    // check if last value is over 100
                    if ((config.getValueFormatIcon() == 2) || (config.getValueFormatIcon() == 3)) {

                        isPadded = true;
                        lastValue = Integer.parseInt(valueBlocks[1]) > 99 ? Integer.parseInt(valueBlocks[1]) % 100 : Integer.parseInt(valueBlocks[1]);

                    } else if (Integer.parseInt(valueBlocks[1]) > 99) {
                        lastValue = Integer.parseInt(valueBlocks[1]) % 100;
                        isPadded = false;
                    } else {
                        lastValue = Integer.parseInt(valueBlocks[1]);
                        isPadded =
                                ((config.getCategory() != 2) && (config.getCategory() != 1));
                    }

                    resourceId = MarketUpdateNotification.getTrendIconId(getActivity(), isPadded, Math.abs(lastValue), spreadValue);
                    if (resourceId != 0) {
                        Drawable trendIcon = getResources().getDrawable(resourceId);
                        ((ImageView) getView().findViewById(R.id.iv_status_trend_decimal)).setImageDrawable(trendIcon);
                    }

                    String iconFileName;

                    // Mining stock icons are looked up by name. The name is the second
                    // comma-separated field of the stock entry, lowercased with dots turned to
                    // underscores, plus "_up" or "_down". For example, "ABC,XY.Z" gives "xy_z_up"
                    // for a positive change. getIdentifier returns 0 when no drawable has that
                    // name.
                    if (config.getCategory() == 5) {
                        String image = config.getMiningStocks()[config.getType()];
                        iconFileName = image.split(",")[1].toLowerCase().replace(".", "_") + "_" + (decimalValue.floatValue() > 0 ? "up" : "down");
                        ((ImageView) getView().findViewById(R.id.offline_spread_mark))
                                .setImageResource(getResources().getIdentifier(iconFileName,
                                        "drawable", "com.seltania.android.free.activities"));
                    } else {

                        // Other categories take the icon for the symbol in prices[0].
                        Drawable spreadMark = getResources().getDrawable(NotificationView.getIconResource(prices[0], decimalValue.floatValue() > 0));
                        ((ImageView) getView().findViewById(R.id.offline_spread_mark)).setImageDrawable(spreadMark);
                    }

                    // With no icon checked, the radios are left alone; otherwise they follow the
                    // saved icon type.
                    if (!radioNoIcon.isChecked()) {
                        if (config.getSavedIconType(getActivity()) == -1) {
                            // no icon type selected - set a default based on the current price
                            if ((currentPriceValue != null) && (currentPriceValue.floatValue() < 100)) {
                                radioLast2int.setChecked(false);
                                radioLast2decimal.setChecked(true);
                                config.setIconType(1);
                            } else {
                                radioLast2int.setChecked(true);
                                radioLast2decimal.setChecked(false);
                                config.setIconType(0);
                            }
                            radioNoIcon.setChecked(false);
                        } else {

                            radioLast2int.setChecked(config.getSavedIconType(
                                    getActivity()) == 0);

                            radioLast2decimal.setChecked(config.getSavedIconType(
                                    getActivity()) == 1);

                            radioNoIcon.setChecked(config.getSavedIconType(
                                    getActivity()) == 2);
                        }
                    }
                }
            });
        }
    }

    /**
     * Copies every control into config and derives start on boot from whether an icon is shown. It
     * then starts NotificationViewService with force_restart, from_commit, and force_animation set
     * to animate, so every commit restarts the service with the new settings. The icon type is
     * read from the radios as in saveRadioSelection, but here it is only set in config.
     */
    void commitChanges(boolean animate) {
        int iconType = 0;
        if (radioLast2int.isChecked())
            iconType = 0;
        else if (radioLast2decimal.isChecked())
            iconType = 1;
        else if (radioNoIcon.isChecked())
            iconType = 2;

        saveSpinnerSelections();
        config.setRefreshRate(spinnerRefreshRate.getSelectedItemPosition());
        config.setStickerEnabled(stickerCheckbox.isChecked());
        config.setIconType(iconType);
        // Start on boot follows the icon choice and overrides whatever the hidden boot checkbox
        // wrote.
        saveStartOnBoot(iconType != 2);

        Intent serviceIntent = new Intent(getActivity(), NotificationViewService.class);
        serviceIntent.putExtra("force_restart", true);
        serviceIntent.putExtra("force_animation", animate);
        serviceIntent.putExtra("from_commit", true);

        getActivity().startService(serviceIntent);
        Log.d("TAGR", "NotificationSettingsFragment commitChanges");
    }

    /**
     * Every spinner listener and radio path commits this way; only the sticker checkbox commits
     * with animation.
     */
    void commitWithoutAnimation() {
        commitChanges(false);
    }

    /**
     * Inflates the layout, binds the fields and styles the texts, and sizes the chart once layout
     * is known. It then opens prefs, builds the spinners and loads config in the order each step
     * needs. The root view is returned before onResume loads any price data.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        boldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DroidSans-Bold.ttf");
        regularTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DroidSans.ttf");

        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.tablet_live_spot_price_layout, container, false);

        // Binds every view field and click handler; all field use below depends on this having run
        // first.
        ButterKnife.inject(this, rootView);
        int[] boldIds = {
                R.id.tv_mini_chart_title, R.id.tv_uom_currency_type, R.id.subHeader1,
                R.id.headerTime, R.id.headerOptions, R.id.headerLast2DecsLabel,
                R.id.last2IntLabel
        };

        // The boot checkbox is hidden, yet it is still initialized from prefs further down.
        bootCompleteCheckbox.setVisibility(View.GONE);
        dropdownViews = new DropdownViewsController(rootView);

        // Each id here must be a TextView in the layout, or the cast fails.
        for (int id : boldIds) {
            TextView text = (TextView) rootView.findViewById(id);
            text.setTypeface(boldTypeface);
            text.setTextSize(13);
        }

        mLast2IntLabel.setText(Html.fromHtml(getString(R.string.last2_int_example)));
        mLast2DecimalLabel.setText(Html.fromHtml(getString(R.string.last2_decimal_example)));

        Button doneButton = (Button) rootView.findViewById(R.id.done_button);
        doneButton.setTypeface(boldTypeface);

        radioLast2int.setTypeface(regularTypeface);
        radioLast2int.setTextSize(13);
        radioLast2decimal.setTypeface(regularTypeface);
        radioLast2decimal.setTextSize(13);
        radioNoIcon.setTypeface(regularTypeface);
        radioNoIcon.setTextSize(13);

        chartHeader.setVisibility(View.GONE);
        rootView.findViewById(R.id.offline_gradient).setVisibility(View.GONE);

        // The chart height depends on the container's measured width, which is only known after
        // layout.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // chart height is half of the container width
                ViewGroup.LayoutParams lp = chartImage.getLayoutParams();
                // For example, a container 720 px wide gives a chart 360 px high.
                lp.height = Math.round(chartContainer.getWidth() * 0.5f);
                chartImage.setLayoutParams(lp);

                // This is 4 dp in pixels, for example 8 px at density 2.
                int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, getResources().getDisplayMetrics()));
                chartImage.setPadding(padding, padding, padding, padding);

                // The listener removes itself after its first run. removeOnGlobalLayoutListener
                // exists from API 16, so older devices use the deprecated name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // This must come before loadConfig, whose saveStartOnBoot writes to prefs.
        prefs = getActivity().getSharedPreferences("notifications_settings", Context.MODE_PRIVATE);
        bootCompleteCheckbox.setChecked(prefs.getBoolean("start_on_boot_complete", false));
        // initSpinners must come first because loadConfig's applySpinnerSelection calls into
        // spinnerController.
        initSpinners();
        loadConfig();

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return rootView;

    }

    /**
     * Shows or hides the overlay only when the state changes. On hide it logs the milliseconds
     * since it was shown: shown at 1000 and hidden at 1350 logs "fragment 350". Repeated shows
     * keep the first start time.
     */
    private void setProgressVisible(boolean visible) {
        if (progressVisible != visible) {
            progressVisible = visible;
            if (visible) {
                visibleSince = System.currentTimeMillis();
                mProgressLayout.setVisibility(View.VISIBLE);
            } else {
                Log.d("PERFORMANCE", "fragment " + String.valueOf((System.currentTimeMillis()-visibleSince)));
                mProgressLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Pulls the singleton config into the controls: the dropdowns and spinner mode for its
     * category (with no user selection), the category spinner position, the radios, and the
     * sticker checkbox, which is disabled when the icon type is 2.
     */
    void loadConfig() {

        config = UpdateNotificationConfig.getInstance();

        // restore spinner values
        applySpinnerSelection(getActivity(), config.getCategory(), false);
        spinnerCategory.setSelection(config.getCategory());

        int iconType = config.getIconType();
        radioLast2int.setChecked(iconType == 0);
        radioLast2decimal.setChecked(iconType == 1);
        radioNoIcon.setChecked(iconType == 2);

        // start on boot only while an icon is shown
        saveStartOnBoot(iconType != 2);
        stickerCheckbox.setChecked(config.isStickerEnabled());
        stickerCheckbox.setEnabled(iconType != 2);
    }

    /**
     * Wraps each spinner with its listener; currency, unit, value format and direction share
     * valueListener. The listener fields are set by field initializers during construction, so
     * they already exist here even though they are declared below.
     */
    void initSpinners() {
        spinnerController = new SpinnerController(getActivity(),
                new CategorySpinner(spinnerCategory, categoryListener),
                new TypeSpinner(spinnerType, typeListener),
                new CurrencySpinner(spinnerCurrency, valueListener),
                new UOMSpinner(spinnerUOM, valueListener),
                new ValueFormatSpinner(spinnerValueFormatIcon, valueListener),
                new DirectionSpinner(spinnerDirection, valueListener),
                new RefreshTimerSpinner(spinnerRefreshRate, refreshListener)
        );
    }

    /**
     * When the category changes, restore its settings and show/hide the matching dropdowns.
     */
    private SpinnerController.OnItemSelectedListener categoryListener = new SpinnerController.OnItemSelectedListener() {

        @Override
        public void onItemSelected(int selectedCategory, View view) {
            // The category's stored settings come back into config before the dropdowns are
            // switched. Then the service is restarted, the chart refetched, and the overlay shown
            // until the next broadcast.
            config.restoreRadioSettings(view.getContext(), selectedCategory);
            applySpinnerSelection(view.getContext(), selectedCategory, false);
            commitWithoutAnimation();
            refreshChart();
            setProgressVisible(true);
        }
    };

    /**
     * When type changes, make sure to reload only values corresponding to this type.
     */
    private SpinnerController.OnItemSelectedListener typeListener = new SpinnerController.OnItemSelectedListener() {

        @Override
        public void onItemSelected(int selectedItem, View view) {
            // The chosen type is saved as the category's index and its stored settings are
            // applied. The dropdowns are then redrawn with didUserSelect set to true.
            config.saveRadioIndex(view.getContext(), config.getCategory(), selectedItem);
            config.applyRadioSettings(view.getContext(), config.getCategory(), selectedItem);
            applySpinnerSelection(view.getContext(), config.getCategory(), true);
            commitWithoutAnimation();
            refreshChart();
            setProgressVisible(true);
        }
    };

    /**
     * If value type changes, save spinner selections.
     */
    private SpinnerController.OnItemSelectedListener valueListener = new SpinnerController.OnItemSelectedListener() {

        @Override
        public void onItemSelected(int selectedItem, View view) {
            // The spinner positions are stored, then saved through saveRadioSettings under the
            // current category and type.
            saveSpinnerSelections();
            config.saveRadioSettings(view.getContext(), config.getCategory(), config.getType());
            commitWithoutAnimation();
            refreshChart();
            setProgressVisible(true);
        }
    };

    /**
     * If refresh rate changes - just reload the service with new values.
     */
    private SpinnerController.OnItemSelectedListener refreshListener = new SpinnerController.OnItemSelectedListener() {
        @Override
        public void onItemSelected(int selectedItem, View view) {
            // commitChanges reads the refresh rate from its spinner, so no separate save is needed
            // here.
            commitWithoutAnimation();
            refreshChart();
            setProgressVisible(true);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records the page view once for each fragment creation.
        EasyTracker.getTracker().trackPageView("price_update_icon_settings");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so a screen that comes back keeps getting
        // the broadcasts.
        IntentFilter intentFilter = new IntentFilter("price_updated");
        intentFilter.addAction("no_internet_connection");

        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(updateReceiver, intentFilter);

        // The chart URL takes its currency codes from notif_currency_types. They must be loaded
        // before loadCurrentPrice and refreshChart build the URL.
        currencyCodes = getResources().getStringArray(R.array.notif_currency_types);

        loadCurrentPrice();
        refreshChart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the receiver that onResume registered. config is already set because
        // onCreateView ran loadConfig before any pause.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);

        config.saveSettings(getActivity());
    }

    /**
     * Matches actions case-insensitively. A no connection broadcast falls back to cached state
     * data, which is put into the intent under "current_price" and drawn with online false.
     * Without cached data, the offline panel is shown. A price update is drawn with online true.
     */
    private void handleBroadcast(Intent intent) {
        FragmentActivity fragmentActivity = getActivity();

        if (intent.getAction().equalsIgnoreCase("no_internet_connection")) {
            String[] data = UpdateNotificationConfig.getInstance().getStateData(getActivity());
            if (data == null) {
                showOfflineState(fragmentActivity);
            } else {
                intent.putExtra("current_price", data);
                updateChartFromIntent(fragmentActivity, intent, false);
            }
        } else if (intent.getAction().equalsIgnoreCase("price_updated")) {

            updateChartFromIntent(fragmentActivity, intent, true);
        }
    }
}
