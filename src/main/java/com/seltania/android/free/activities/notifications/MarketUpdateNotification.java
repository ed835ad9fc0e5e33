/*
 * Turns a quote row, an array of strings with a symbol at 0, a timestamp at 1 and prices and
 * changes from 2 on, into a custom status-bar notification. updateQuotes converts units, picks the
 * main value named by the value-format setting and derives a small icon from its last two digits
 * or its fraction. It then calls buildNotification, which renders every label as a bitmap through
 * renderText into RemoteViews and stores the result in notifications[0], and finally posts or
 * cancels that notification. Both steps read the shared UpdateNotificationConfig singleton for
 * category, unit, direction and icon settings. showTimeNotification posts a no-data view under the
 * same id instead.
 */
package com.seltania.android.free.activities.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.seltania.android.free.activities.R;
import com.seltania.android.free.activities.settings.NotificationSettingsFragment;
import com.seltania.android.free.activities.settings.NotificationSettingsUtils;
import com.seltania.android.free.activities.settings.SettingsActivity;
import com.seltania.android.free.activities.utils.CommonData;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Builds and posts the market update notification that uses a custom notification view.
 */
public class MarketUpdateNotification {

    public static final String TAG = MarketUpdateNotification.class.getSimpleName();

    Context context;
    UpdateNotificationConfig config;
    /**
     * Only slot 0 is ever written; buildNotification and showTimeNotification both store there and
     * updateQuotes posts from it.
     */
    Notification[] notifications = new Notification[4];
    /**
     * Added to 12345 to form the notification id; it stays 0, so each post replaces the previous
     * notification.
     */
    int notificationSlot = 0;
    List pendingUpdates = new ArrayList();
    String[] quoteData;
    PendingIntent contentIntent;
    SimpleDateFormat timeFormat;

    private final boolean compact; // not used
    /**
     * Main value as formatted by the chosen DecimalFormat, grouping separators included; the
     * two-digit icon path reparses it.
     */
    private String lastFormatted;

    /**
     * The compact argument is passed to updateQuotes as its refreshing flag, and a null quoteData
     * creates the object without posting anything.
     */
    public MarketUpdateNotification(Context context, String[] quoteData, boolean compact) {
        this.context = context;
        this.config = UpdateNotificationConfig.getInstance();
        this.compact = compact;
        this.contentIntent = createSettingsIntent();
        this.timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        updateQuotes(quoteData, compact);
    }

    /**
     * applyDimension multiplies by the screen density and the cast truncates: 11 dp at density 1.5
     * is 16.5, giving 16 px.
     */
    public static int dpToPx(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Builds a drawable name "_<dec|int>_<direction+1>_<NN>", e.g. decimal false, direction 0,
     * value 7 gives "_int_1_07"; returns 0 when no such drawable exists.
     */
    public static int getTrendIconId(Context context, boolean decimal, int value,
                                     int direction) {
        int dir = direction;
        String headerName = "_";

        // Callers pass a compareTo sign of -1, 0 or 1, which becomes 0, 1 or 2 in the name; with
        // auto update off it is forced to 2, so the name uses 3 whatever the trend.
        if (!UpdateNotificationConfig.getInstance().getAutoUpdate()) {
            dir = 2;
        }

        headerName = headerName + (decimal ? "dec" : "int") + "_" + ++dir + "_";

        // %02d pads to two digits, so 5 becomes 05; values above 99 keep three digits.
        headerName = headerName + String.format("%02d", value);

        return context.getResources().getIdentifier(headerName, "drawable",
                context.getPackageName());
    }

    public static Bitmap renderTextResource(Context context, int stringId, int backgroundColor,
                                            float dpSize, String typefaceAsset) {
        // Resolves the string resource, then renders it exactly as renderText does.
        return renderText(context, context.getString(stringId), backgroundColor, dpSize, typefaceAsset);
    }

    public static Bitmap renderText(Context context, String text, int backgroundColor, float dpSize,
                                    String typefaceAsset) {
        int size = dpToPx(context, dpSize);
        int margin = 0;
        int width, height;

        Paint paint = new Paint();
        Typeface font = null;
        AssetManager assetManager;
        Bitmap bitmap = null;

        assetManager = context.getAssets();
        // The typeface is loaded anew from assets on every call.
        font = Typeface.createFromAsset(assetManager, typefaceAsset);

        paint.setAntiAlias(true);
        paint.setTypeface(font);
        // The colour argument is set on the paint, so it colours the glyphs; nothing fills the
        // bitmap behind them.
        paint.setColor(backgroundColor);
        paint.setTextSize(size);

        // Width is the measured text advance, so an empty string gives 0 and the method returns
        // null.
        width = (int) (margin + paint.measureText(text));
        // Height is 1.25 times the text size with the baseline at y = size, leaving a quarter of
        // the size below it for descenders: 24 px text gives a 30 px bitmap.
        height = (int) (size / 0.8);

        if (width != 0 && height != 0) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);

            Canvas canvas = new Canvas(bitmap);
            canvas.drawText(text, 0, size, paint);

        }
        return bitmap;
    }

    /**
     * Synchronized like updateQuotes, which already holds this lock when it calls here; Java
     * monitors are reentrant, so the call does not block.
     */
    private synchronized void postNotification(int iconId, boolean refreshing) {
        buildNotification(iconId, refreshing);
    }

    public static String[] convertUnits(String[] inputQuoteData) {
        float multiplier = 1;
        // Works on a copy, so the caller's array and the quoteData field keep the original units
        // and each build converts afresh.
        String[] outputQuoteData = Arrays.copyOf(inputQuoteData, inputQuoteData.length);
        int uom = UpdateNotificationConfig.getInstance().getUom();
        int category = UpdateNotificationConfig.getInstance().getCategory();

        // Only categories 0 and 1 change values; a uom above 2 keeps multiplier 1 but still
        // rewrites entries 2 to 4 without grouping commas.
        if (category == 0) {
            if (uom > 0) {
                if (uom == 1) {
                    // price per ounce to price per gram
                    multiplier = 0.032150745f;
                } else if (uom == 2) {
                    // price per ounce to price per kilogram
                    multiplier = 32.150745f;
                }

                // Grouping commas are dropped before parsing, as everywhere else in this class.
                for (int i = 2; i < 5; i++) {
                    // Example: "1,200.50" per ounce with uom 1 becomes 1200.5 × 0.032150745, about
                    // 38.597, stored through String.valueOf with no grouping.
                    outputQuoteData[i] = String.valueOf(Float.parseFloat(outputQuoteData[i].replace(",", ""))
                            * multiplier);
                }
            }

        } else if (category == 1) {
            if (uom > 0) {
                if (uom == 1) {
                    // price per pound to price per kilogram
                    multiplier = 2.2046225f;
                } else if (uom == 2) {
                    // price per pound to price per tonne
                    multiplier = 2204.6226f;
                }

                // Same rewrite as the category 0 loop: 2.50 per pound with uom 1 becomes about
                // 5.51 per kilogram.
                for (int i = 2; i < 5; i++) {
                    outputQuoteData[i] = String.valueOf(Float.parseFloat(outputQuoteData[i].replace(",", ""))
                            * multiplier);
                }
            }
        }
        return outputQuoteData;
    }

    private Notification buildNotification(int iconId, boolean refreshing) {
        RemoteViews expandedView = new RemoteViews(context.getPackageName(),
                R.layout.notification_quote_view);

        int dateColor;

        // The same flag turns the bid, ask and date text grey when auto update is off, and picks
        // the date message further down.
        Boolean autoUpdate = config.getAutoUpdate();
        if (autoUpdate) {
            dateColor = 0xff000000;
        } else {
            dateColor = 0xff666666;
        }

        // Uses the symbol in entry 0; an unknown symbol still yields an intent that opens the
        // first home section.
        Intent chartIntent = ChartIntentBuilder.buildChartIntent(context, quoteData[0]);
        // Because the pending intent below uses FLAG_CANCEL_CURRENT, each build replaces the
        // earlier one, so the icon always carries the current chart extras.
        chartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // click the icon to launch a view of the same instrument chart
        expandedView.setOnClickPendingIntent(R.id.notification_view_icon, PendingIntent
                .getActivity(context, 1, chartIntent, PendingIntent.FLAG_CANCEL_CURRENT));

        String[] quoteDataWithNewValues = convertUnits(quoteData);

        // Currency category: the second icon shows the icon-table entry at type + 1, the same
        // offset the label uses below.
        if (config.getCategory() == 2) {
            expandedView.setViewVisibility(R.id.notification_view_icon2, View.VISIBLE);
            expandedView.setImageViewResource(R.id.notification_view_icon2,
                    NotificationSettingsFragment.iconIds[config.getType() + 1]);

        } else {
            expandedView.setViewVisibility(R.id.notification_view_icon2, View.GONE);
        }

        String[] instrumentLabels = null;

        if (config.getCategory() == 2) {
            instrumentLabels = context.getResources().getStringArray(R.array.notif_currency_types);
            // Entry 0 is overwritten with the chosen label so later code reads it from index 0:
            // type + 1 for currencies, the currency setting for the rest.
            instrumentLabels[0] = instrumentLabels[config.getType() + 1];
        } else if (config.getCategory() == 5) {
            instrumentLabels = new String[]{"CAD"};
        } else {
            instrumentLabels = context.getResources().getStringArray(R.array.notif_currency_types);
            instrumentLabels[0] = instrumentLabels[config.getCurrency()];
        }

        String instrumentAndUOM = instrumentLabels[0];

        {
            int category = config.getCategory();

            if (category == 0 || category == 1) {

                // Category 0 reads volume units and category 1 weight units, both indexed by the
                // uom that convertUnits uses; an empty unit leaves the label followed by a space.
                String uom = context.getResources().getStringArray(
                        category == 0
                                ? R.array.volumeunit_values
                                : R.array.weightunit_values)[config.getUom()];

                instrumentAndUOM = instrumentLabels[0] + (uom.length() > 0 ? " / " + uom : " ");
            } else {
                if (category == 2) {
                    // Example: label EUR with direction 0 gives "EUR v USD, X = 1$USD".
                    instrumentAndUOM = instrumentLabels[0] + " v USD";

                    if (config.getDirection() == 0) {
                        instrumentAndUOM += (", X = 1$USD");
                    } else {
                        instrumentAndUOM += (", X1$USD = 1");
                    }
                } else if (category == 5) {
                    instrumentAndUOM = "CAD";
                } else if (category != 3) {
                    instrumentAndUOM = " ";
                }
            }
        }

        Bitmap txtinstrument = renderText(context,
                instrumentAndUOM,
                0xff909090, 12, "fonts/DroidSans.ttf");

        if (config.getCategory() != 4) // set the label on the instrument
        {
            expandedView.setImageViewBitmap(R.id.notification_view_instrument_label, txtinstrument);
        } else {
            if (config.getCategory() == 3) {
                expandedView.setImageViewBitmap(R.id.notification_view_instrument_label, txtinstrument);
            } else
                expandedView.setImageViewBitmap(R.id.notification_view_instrument_label, txtinstrument);
        }

        int category = config.getCategory();

        // Commas and spaces are stripped before parsing, so "1 234.5" parses as 1234.5.
        double bidValue = Double.valueOf(quoteDataWithNewValues[2].replace(",", "").replace(" ", "").trim());

        // Direction 1 shows the inverse rate: a bid of 1.25 is shown as 0.8.
        if (category == 2 && config.getDirection() == 1) {
            bidValue = 1.0 / bidValue;
        }

        // Categories 3 and 4 show a bare amount with a single-space label and no ask.
        Bitmap txtBid = renderText(context,
                category != 4
                        && category != 3 ? "Bid: " : " ",
                0xff000000, 15, "fonts/DroidSans.ttf");

        expandedView.setImageViewBitmap(R.id.notification_view_bid_label, txtBid);

        Bitmap txtBidAmt = renderText(
                context,
                NotificationSettingsUtils.getDecimalFormat(
                        category).format(bidValue), dateColor, 15,
                "fonts/DroidSans-Bold.ttf");

        expandedView.setImageViewBitmap(R.id.notification_view_bid_amount, txtBidAmt);

        if (category != 4
                && category != 3) {
            Bitmap txtAsk = renderText(context, "Ask: ", 0xff000000, 15,
                    "fonts/DroidSans.ttf");

            expandedView.setImageViewBitmap(R.id.notification_view_ask_label, txtAsk);

            double askValue = Double.valueOf(quoteDataWithNewValues[3].replace(",", "").replace(" ", "").trim());

            if (category == 2 && config.getDirection() == 1) {
                askValue = 1.0 / askValue;
            }

            Bitmap txtAskAmt = renderText(context,
                    NotificationSettingsUtils
                            .getDecimalFormat(category).format(askValue), dateColor,
                    15, "fonts/DroidSans-Bold.ttf");

            expandedView.setImageViewBitmap(R.id.notification_view_ask_amount, txtAskAmt);
        } else {
            // Null bitmaps clear any ask image the views already hold.
            expandedView.setImageViewBitmap(R.id.notification_view_ask_label, null);
            expandedView.setImageViewBitmap(R.id.notification_view_ask_amount, null);
        }

        Bitmap txtDate = null;

        // A non-refreshing build shows the no-data text; a refreshing one shows the
        // auto-update-off notice, or clears the date when auto update is on.
        if (!refreshing) {
            txtDate = renderText(context, context.getString(R.string.NO_DATA),
                    dateColor, 11, "fonts/DroidSans.ttf");
        } else {
            if (!autoUpdate) {
                txtDate = renderText(context,
                        context.getString(R.string.auto_update_off),
                        dateColor, 11, "fonts/DroidSans.ttf");
            } else {
                txtDate = null;
            }
        }
        expandedView.setImageViewBitmap(R.id.notification_view_date, txtDate);

        {
            float changeInDollar = 0;
            float changeInPercent = 0;
            String changeInDollar2;
            String changeInPercent2;
            // Five-entry rows and categories 3 and 4 hold the change and percent change at 3 and
            // 4; longer rows hold them at 4 and 5.
            if (quoteDataWithNewValues.length == 5 || category == 4
                    || category == 3) {
                changeInDollar2 = quoteDataWithNewValues[3];
                changeInPercent2 = quoteDataWithNewValues[4];
            } else {
                changeInDollar2 = quoteDataWithNewValues[4];
                changeInPercent2 = quoteDataWithNewValues[5];
            }

            changeInDollar = Float.parseFloat(changeInDollar2);
            changeInPercent = Float.parseFloat(changeInPercent2);

            // Inverting the rate turns a +25% move into -20%: the previous value relative to now
            // is 100 / 125 = 0.8, so the change is (1 - 0.8) × 100 × -1.
            if (category == 2 && config.getDirection() == 1 && changeInDollar != 0
                    && changeInPercent != 0) {
                float prevValue = 100 / (100 + changeInPercent);

                changeInPercent = (1 - prevValue) * 100 * -1;

                // The money change is scaled by the ratio of new to old percent, read back from
                // the original string: 0.5 at +25% becomes 0.5 / 25 × -20 = -0.4.
                changeInDollar = changeInDollar / Float.parseFloat(changeInPercent2) * changeInPercent;
            }

            DecimalFormat upDecimalFormat = NotificationSettingsUtils
                    .getSignedDecimalFormat(0, true);
            DecimalFormat downDecimalFormat = NotificationSettingsUtils
                    .getSignedDecimalFormat(0, false);

            String deltaText = String.format("Chg: %s (%s%%)",
                    upDecimalFormat.format(changeInDollar),
                    downDecimalFormat.format(changeInPercent));

            int changeColorId;

            // Colour follows the sign after any inversion; zero uses the secondary text colour.
            if (changeInDollar < 0) {
                changeColorId = R.color.widget_negative;
            } else if (changeInDollar > 0) {
                changeColorId = R.color.widget_positive;
            } else {
                changeColorId = R.color.text_color_secondary;
            }

            Bitmap changeInDollarBitmap = renderText(context, deltaText,
                    context.getResources().getColor(changeColorId), 12,
                    "fonts/DroidSans.ttf");

            expandedView.setImageViewBitmap(R.id.notification_view_delta_label,
                    changeInDollarBitmap);

            if (config.getCategory() == 5) {
                int icon = 0;

                // Takes the second comma-separated field of the configured stock entry,
                // lower-cased with dots turned to underscores, plus a suffix: "x,ab.c" with a
                // positive change gives "ab_c_up", and a zero change gives the down image.
                String imageName = config.getMiningStocks()[config.getType()].trim().split(",")[1]
                        .toLowerCase().replace(".", "_")
                        + (Float.parseFloat(changeInDollar2) > 0 ? "_up" : "_down");

                // getIdentifier returns 0 when no drawable has that name.
                icon = context.getResources().getIdentifier(imageName, "drawable", "com.seltania.android.free.activities");
                expandedView.setImageViewResource(R.id.notification_view_icon, icon);

            } else {
                // The up or down choice reads the change string as received, before the inversion
                // applied to the colour above.
                expandedView.setImageViewResource(R.id.notification_view_icon,
                        NotificationView.getIconResource(quoteDataWithNewValues[0],
                                Float.parseFloat(changeInDollar2) > 0));
            }
        }

        // Entry 1 is the timestamp, rendered in grey at 11 dp.
        Bitmap timestampBitmap = renderText(context, CommonData.formatTimestamp(quoteDataWithNewValues[1], context), 0xff909090, 11, "fonts/DroidSans.ttf");

        expandedView.setImageViewBitmap(R.id.notification_view_timestamp, timestampBitmap);

        Notification n = null;

        NotificationCompat.Builder nb = new NotificationCompat.Builder(context);

        nb.setContent(expandedView)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);

        // Outside a refresh the fixed app icon is used; the value icon iconId appears only when
        // refreshing.
        if (config.getIconType() == 2 && !refreshing) {
            nb.setSmallIcon(R.drawable.ic_stat_app);
        } else if (refreshing) {
            nb.setSmallIcon(iconId);
        } else {
            nb.setSmallIcon(R.drawable.ic_stat_app);
        }

        // The notification is only stored here; updateQuotes does the posting.
        n = nb.getNotification();

        notifications[0] = n;

        return n;
    }

    /**
     * Built once in the constructor and reused as the content intent by both notification kinds.
     */
    private PendingIntent createSettingsIntent() {
        Intent settingsActivityIntent = new Intent(context, SettingsActivity.class);

        // NEW_TASK is needed to start an activity from outside an activity context, as a
        // notification click does.
        settingsActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS); // will not be shown in the recent tasks list

        settingsActivityIntent.putExtra("SETTINGS_INDEX", 1);
        return PendingIntent.getActivity(context, 1, settingsActivityIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public void showTimeNotification() {
        NotificationManager mNM = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        RemoteViews expandedView = null;

        Bitmap txtDate = null;

        expandedView = new RemoteViews(context.getPackageName(),
                R.layout.notification_time_view);

        txtDate = renderText(context, context.getString(R.string.NO_DATA),
                0xff000000, 15, "fonts/DroidSans-Bold.ttf");
        expandedView.setImageViewBitmap(R.id.offline_widget_message, txtDate);

        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());

        Date d = c.getTime();
        // Current time with day, short month and a 12-hour clock with AM/PM marker.
        String frmt = "dd-MMM hh:mm aa";
        SimpleDateFormat dateFormat = new SimpleDateFormat(frmt);
        expandedView.setImageViewBitmap(
                R.id.offline_widget_time,
                renderText(context, dateFormat.format(d), 0xff909090, 11,
                        "fonts/DroidSans.ttf"));

        Notification n = null;

        NotificationCompat.Builder nb = new NotificationCompat.Builder(context);

        nb.setContent(expandedView)
                .setSmallIcon(R.drawable.ic_stat_app)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);

        n = nb.getNotification();
        notifications[0] = n;

        try {
            // Icon type 2 removes the notification instead of posting, the same rule updateQuotes
            // applies.
            if (config.getIconType() == 2) {
                mNM.cancel(notificationSlot + 12345);
            } else {
                mNM.notify(notificationSlot + 12345, n);
            }
        } catch (NullPointerException n2) {
            n2.printStackTrace();
        }
    }

    public synchronized void updateQuotes(String[] quoteData, boolean refreshing) {
        // Stored before the null check, so the next build reads whichever row came last.
        this.quoteData = quoteData;
        this.pendingUpdates.clear();

        int iconType = 0;
        int bmpIcon = 0;
        boolean isDecimal = true;

        // A null row stops here: the field is now null and nothing is posted or cancelled.
        if (quoteData != null) {
            String[] quoteDataWithNewValues = convertUnits(quoteData);

            float dchange = 0;
            float pchange = 0;
            double mainValue = 0;

            // The value-format setting picks the icon's main value: for five-entry rows 0 takes
            // entry 2, 1 entry 3, 2 entry 4, and 3 leaves it 0; longer rows use 3, 2, 4 and 5.
            if (quoteDataWithNewValues.length == 5) {
                dchange = Float.valueOf(quoteDataWithNewValues[3]);
                pchange = Float.valueOf(quoteDataWithNewValues[4]);

                switch (config.getValueFormatIcon()) {
                    case 0:
                        mainValue = Double.valueOf(quoteDataWithNewValues[2].replace(",", "").replace(" ", "").trim());
                        break;
                    case 1:
                        mainValue = Double.valueOf(quoteDataWithNewValues[3].replace(",", "").replace(" ", "").trim());
                        break;
                    case 2:
                        mainValue = Double.valueOf(quoteDataWithNewValues[4].replace(",", "").replace(" ", "").trim());
                        break;
                    case 3:
                        break;
                }
            } else {
                dchange = Float.valueOf(quoteDataWithNewValues[4]);
                pchange = Float.valueOf(quoteDataWithNewValues[5]);

                switch (config.getValueFormatIcon()) {
                    case 0:
                        mainValue = Double.valueOf(quoteDataWithNewValues[3].replace(",", "").replace(" ", "").trim());
                        break;
                    case 1:
                        mainValue = Double.valueOf(quoteDataWithNewValues[2].replace(",", "").replace(" ", "").trim());
                        break;
                    case 2:
                        mainValue = Double.valueOf(quoteDataWithNewValues[4].replace(",", "").replace(" ", "").trim());
                        break;
                    case 3:
                        mainValue = Double.valueOf(quoteDataWithNewValues[5].replace(",", "").replace(" ", "").trim());
                        break;
                }
            }

            // Same inversion as in buildNotification; modes 0 and 1 take reciprocals of entries 3
            // and 2, modes 2 and 3 use the inverted changes.
            if (config.getCategory() == 2 && config.getDirection() == 1
                    && dchange != 0 && pchange != 0) {
                float prevValue = 100 / (100 + pchange);

                float invertedPchange = (1 - prevValue) * 100 * -1;

                float invertedDchange = dchange / pchange * invertedPchange;

                switch (config.getValueFormatIcon()) {
                    case 0:
                        mainValue = 1.0 / Double.valueOf(quoteDataWithNewValues[3].replace(",", "").replace(" ", "").trim());
                        break;
                    case 1:
                        mainValue = 1.0 / Double.valueOf(quoteDataWithNewValues[2].replace(",", "").replace(" ", "").trim());
                        break;
                    case 2:
                        mainValue = invertedDchange;
                        break;
                    case 3:
                        mainValue = invertedPchange;
                        break;
                }
            }

            DecimalFormat decimalFormat;
            int valueFormatIcon = config.getValueFormatIcon();
            // Change and percent modes use the category 0 format; price modes use the category's
            // own.
            if (valueFormatIcon == 2
                    || valueFormatIcon == 3) {
                decimalFormat = NotificationSettingsUtils
                        .getDecimalFormat(0);
            } else {
                decimalFormat = NotificationSettingsUtils
                        .getDecimalFormat(config.getCategory());
            }

            String str = decimalFormat.format(mainValue);
            lastFormatted = str;

            String[] instrumentDivided = null;
            String displayString = "";

            // Grouping separators are removed and the string is split at the format's decimal
            // separator, escaped for the regex: "1,234.56" gives "1234" and "56".
            str = str.replace(String.valueOf(decimalFormat.getDecimalFormatSymbols().getGroupingSeparator()), "");

            instrumentDivided = str.split(String.format("\\%s", String.valueOf(decimalFormat.getDecimalFormatSymbols().getDecimalSeparator())));

            // A saved type of -1 means none chosen, so the type is derived from the value, 1 below
            // 100 and 0 otherwise, and written back to the config; type 2 in the config wins in
            // both branches.
            if (config.getSavedIconType(context) == -1) {
                if (config.getIconType() == 2) {
                    iconType = 2;
                } else if (mainValue < 100) {
                    iconType = 1;
                    config.setIconType(iconType);
                } else {
                    iconType = 0;
                    config.setIconType(iconType);
                }
            } else {
                if (config.getIconType() != 2) {
                    iconType = config.getSavedIconType(context);
                } else {
                    iconType = config.getIconType();
                }
            }

            // The trend sign comes from entry 4 whatever mode is chosen; compareTo gives -1, 0 or
            // 1.
            BigDecimal bd = new BigDecimal(quoteDataWithNewValues[4]);

            if (iconType == 0) {
                // last two digits of the rounded whole value
                int wholeValue = (int) Math.round(Double.valueOf(lastFormatted.replace(",", "").replace(" ", "").trim()))
                        % 100;
                int diff = bd.compareTo(new BigDecimal(0));

                bmpIcon = getTrendIconId(context, false, Math.abs(wholeValue), diff);

            } else if (iconType == 1) {
                if (config.getValueFormatIcon() != 2
                        && config.getValueFormatIcon() != 3) {
                    // Example: 12.56 gives fraction "56", shown as a decimal icon except in
                    // categories 1 and 2; 0.1234 gives 1234, reduced to 34 and shown as an integer
                    // icon.
                    if (Integer.parseInt(instrumentDivided[1]) > 99) {

                        String temp = String.valueOf(Integer.parseInt(instrumentDivided[1]) % 100);

                        displayString = temp;

                        isDecimal = false;
                    } else {
                        displayString = instrumentDivided[1];

                        isDecimal = (config.getCategory() != 2)
                                && (config.getCategory() != 1);
                    }

                } else {
                    // In change and percent modes only the reduction applies, and isDecimal stays
                    // true.
                    if (Integer.parseInt(instrumentDivided[1]) > 99) {

                        String temp = String.valueOf(Integer.parseInt(instrumentDivided[1]) % 100);

                        displayString = temp;
                    } else {
                        displayString = instrumentDivided[1];
                    }
                }

                int diff = bd.compareTo(new BigDecimal(0));
                bmpIcon = getTrendIconId(context, isDecimal,
                        Math.abs(Integer.valueOf(displayString)), diff);
            } else {
                // Icon type 2 gets a fixed drawable; the notification is cancelled below in that
                // case.
                bmpIcon = R.drawable.ic_stat_no_icon;
            }

            final NotificationManager mNM = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // Builds into notifications[0] before the post below reads it.
            postNotification(bmpIcon, refreshing);

            try {
                // Type 2 cancels the notification under the shared id instead of posting.
                if (iconType == 2) {
                    mNM.cancel(notificationSlot + 12345);
                } else {
                    mNM.notify(notificationSlot + 12345,
                            notifications[0]);
                }
            } catch (NullPointerException n2) {
                n2.printStackTrace();
            }
        }
    }
}
