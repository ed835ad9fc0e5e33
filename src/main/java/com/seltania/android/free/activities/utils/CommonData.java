/*
 * Holds app-wide static state: which symbols are selected in each group, the chosen currency and
 * unit indexes, and the home stock list. Each save/load pair writes or reads that state in its own
 * SharedPreferences file, with one key per symbol. The load methods fill the static arrays in
 * place, and buildRequestUrls then reads those arrays to build up to three request URLs. The file
 * also formats server timestamps according to the "timePref" setting. It also rescales price
 * columns in MyExpandableListAdapter's shared row tables when the unit changes.
 */
package com.seltania.android.free.activities.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.seltania.android.free.activities.utils.comm.RestClient;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

public class CommonData {

    public static Bitmap chartBitmap = null;
    /**
     * The "**" marker is swapped for a comma-separated symbol list by buildRequestUrls and
     * buildQuoteUrl; stockUrl and valueUrl use the same marker.
     */
    public static String quoteUrl = "https://data.example/getQuote?symbol=**&apikey=API_KEY_PLACEHOLDER";
    public static final String[] preciousSymbols = { "AU", "AG", "PT", "PD", "RH" };
    /**
     * Parallel to preciousSymbols by index; for example, preciousSelected[1] is the flag for "AG".
     */
    public static boolean[] preciousSelected = { false, false, false, false, false };
    public static int preciousCurrencyIndex = 0;
    public static int preciousUnitIndex = 0;

    public static final String[] baseMetalSymbols = { "CU", "NI", "AL", "ZN", "PB", "UR" };
    public static boolean[] baseMetalSelected = { false, false, false, false, false, false };
    public static int baseUnitIndex = 0;

    public static String stockUrl = "https://data.example/getStock?symbol=**&apikey=API_KEY_PLACEHOLDER";

    public static String valueUrl = "https://data.example/getValue?symbol=**&apikey=API_KEY_PLACEHOLDER";

    public static boolean oilsSelected = false;
    public static final String[] indexSymbols = { "DJI", "IXIC", "SPX", "USDX", "NYA", "GSPTSE", "N225", "XAU", "HUI", "GOX", "JGLDX", "SPTTGD", "GFMS" };
    /**
     * Thirteen flags, parallel to indexSymbols; buildRequestUrls loops over exactly 13 entries.
     */
    public static boolean[] indexSelected = { false, false, false, false, false, false, false, false, false, false, false, false, false };
    public static String[] extraNames;
    public static String[] homeStocks;

    /**
     * Groups in a fixed order: precious metals, base metals, oil, then indices.
     */
    public static final String[][] symbolGroups = {
            CommonData.preciousSymbols,
            CommonData.baseMetalSymbols,
            { "cl" },
            CommonData.indexSymbols
    };

    public static final String[] preciousUnits = { "oz", "g", "kg" };
    public static final String[] baseUnits = { "lb", "kg", "ton" };

    public static String langEnglish = "en";
    public static String langFrench = "fr";
    public static String langSimplifiedChinese = "zh-CN";
    public static String langTraditionalChinese = "zh-TW";

    /**
     * With timePref 1 (the default) the time is shown in the device's zone with no suffix. With 2
     * it is shown in the New York zone followed by " EST". Any other value shows GMT followed by "
     * GMT".
     */
    public static String formatTimestamp(String original, Context context) {
        SharedPreferences sp = context.getSharedPreferences("MySettingsPrefs", Activity.MODE_PRIVATE);
        int timePref = sp.getInt("timePref",1);
        String formatedTimestamp = "";

        if(timePref == 1) {
            formatedTimestamp = CommonData.formatTime(context, original, TimeZone.getDefault(), 0);
        } else if (timePref == 2) {
            formatedTimestamp = CommonData.formatTime(context, original, TimeZone.getTimeZone("America/New_York"),1);
        } else {
            formatedTimestamp = CommonData.formatTime(context, original, DateUtils.GMT,2);
        }

        return formatedTimestamp;
    }

    /**
     * Returns only hours and minutes in tz, or null if tmt does not match the expected pattern,
     * because the parse exception is caught and just printed.
     */
    public static String formatTime(Context ctx, String tmt, TimeZone tz, int showGmtEst) {
        String tts = null;
        SimpleDateFormat myformatter = new SimpleDateFormat("HH:mm", CommonValues.getLocale(ctx));
        try {
            TimeZone timezone = TimeZone.getTimeZone("America/New_York");

            Date dd = DateUtils.parseDate(tmt, new String[]{"yyyy-MM-dd HH:mm:ss"});
            long dt = dd.getTime();

            // Subtracting New York's offset at that instant moves the parsed time by that zone's
            // gap from GMT; with an offset of -5 h, a parsed 09:30 becomes 14:30 GMT.
            long nwdt = dt - (timezone.getOffset(dt));
            dd.setTime(nwdt);

            myformatter.setTimeZone(tz);

            tts = myformatter.format(dd);

            // A suffix is added only when showGmtEst is non-zero and tz matches GMT or the New
            // York zone; any other zone gets no suffix.
            if(showGmtEst != 0) {
                if(tz.equals(DateUtils.GMT)) {
                    tts += " GMT";
                } else if(tz.equals(TimeZone.getTimeZone("America/New_York"))) {
                    tts += " EST";
                }
            }
        } catch (final DateParseException e) {
            e.printStackTrace();
        }
        return tts;
    }

    /**
     * Stores the currency and unit indexes plus one boolean per symbol, using the symbol itself as
     * the key; commit writes synchronously.
     */
    public static void savePreciousSelection(Activity act) {
        final SharedPreferences applicationActivityKeys = act.getApplicationContext().getSharedPreferences("PreciousPreferences",
                Activity.MODE_PRIVATE);

        final SharedPreferences.Editor editor = applicationActivityKeys.edit();
        editor.putInt("precSelectedCurrency", CommonData.preciousCurrencyIndex);
        editor.putInt("precSelectedUnit", CommonData.preciousUnitIndex);

        for (int j = 0; j < CommonData.preciousSymbols.length; j++) {
            editor.putBoolean(CommonData.preciousSymbols[j], CommonData.preciousSelected[j]);
        }
        editor.commit();
    }

    /**
     * Any missing key falls back to false or 0; the shared static array itself is returned, not a
     * copy.
     */
    public static boolean[] loadPreciousSelection(Activity act) {
        final SharedPreferences applicationActivityKeys = act.getApplicationContext().getSharedPreferences("PreciousPreferences",
                Activity.MODE_PRIVATE);

        CommonData.preciousCurrencyIndex = applicationActivityKeys.getInt("precSelectedCurrency", 0);
        CommonData.preciousUnitIndex = applicationActivityKeys.getInt("precSelectedUnit", 0);

        for (int j = 0; j < CommonData.preciousSymbols.length; j++) {
            CommonData.preciousSelected[j] = applicationActivityKeys.getBoolean(CommonData.preciousSymbols[j], false);
        }
        return CommonData.preciousSelected;
    }

    public static void saveBaseMetalSelection(Activity act) {
        final SharedPreferences applicationActivityKeys = act.getApplicationContext().getSharedPreferences("BaseMetalsPreferences",
                Activity.MODE_PRIVATE);

        final SharedPreferences.Editor editor = applicationActivityKeys.edit();

        editor.putInt("baseSelectedUnit", CommonData.baseUnitIndex);

        for (int j = 0; j < CommonData.baseMetalSymbols.length; j++) {
            editor.putBoolean(CommonData.baseMetalSymbols[j], CommonData.baseMetalSelected[j]);
        }
        editor.commit();
    }

    /**
     * Same pattern as loadPreciousSelection: the unit index falls back to 0 and every missing
     * symbol flag to false.
     */
    public static boolean[] loadBaseMetalSelection(Activity act) {
        final SharedPreferences applicationActivityKeys = act.getSharedPreferences("BaseMetalsPreferences", Activity.MODE_PRIVATE);

        CommonData.baseUnitIndex = applicationActivityKeys.getInt("baseSelectedUnit", 0);

        for (int j = 0; j < CommonData.baseMetalSymbols.length; j++) {
            CommonData.baseMetalSelected[j] = applicationActivityKeys.getBoolean(CommonData.baseMetalSymbols[j], false);
        }
        return CommonData.baseMetalSelected;
    }

    public static void saveOilsSelected(Activity act) {
        final SharedPreferences applicationActivityKeys = act.getApplicationContext().getSharedPreferences("OilsPreferences",
                Activity.MODE_PRIVATE);

        final SharedPreferences.Editor editor = applicationActivityKeys.edit();
        editor.putBoolean("Oils", CommonData.oilsSelected);
        editor.commit();
    }

    /**
     * Also sets the static flag, so buildRequestUrls sees the loaded value.
     */
    public static boolean loadOilsSelected(Activity act) {
        final SharedPreferences applicationActivityKeys = act.getApplicationContext().getSharedPreferences("OilsPreferences",
                Activity.MODE_PRIVATE);

        CommonData.oilsSelected =
                applicationActivityKeys.getBoolean("Oils", false);
        return CommonData.oilsSelected;
    }

    public static void saveIndicesSelection(Activity act) {
        final SharedPreferences applicationActivityKeys = act.getApplicationContext().getSharedPreferences("IndicesPreferences",
                Activity.MODE_PRIVATE);

        final SharedPreferences.Editor editor = applicationActivityKeys.edit();

        for (int j = 0; j < CommonData.indexSymbols.length; j++) {
            editor.putBoolean(CommonData.indexSymbols[j], CommonData.indexSelected[j]);
        }

        editor.commit();
    }

    public static boolean[] loadIndicesSelection(Activity act) {
        final SharedPreferences applicationActivityKeys = act.getApplicationContext().getSharedPreferences("IndicesPreferences",
                Activity.MODE_PRIVATE);

        for (int j = 0; j < CommonData.indexSymbols.length; j++) {
            CommonData.indexSelected[j] = applicationActivityKeys.getBoolean(CommonData.indexSymbols[j], false);
        }

        return CommonData.indexSelected;
    }

    /**
     * Replaces homeStocks with a copy of the saved list, sets it to null when nothing is saved,
     * and returns the resulting field.
     */
    public static String[] loadHomeStocks(Activity act) {
        try	{
            ArrayList loaded = loadHomeStockList(act);
            if(loaded != null){
                String[] loadedStocks = (String[])(loaded.toArray(new String[0]));

                if(loadedStocks != null) {
                    // An empty first entry keeps the previous list
                    if(!loadedStocks[0].equals("")) {
                        CommonData.homeStocks = loadedStocks.clone();
                    }
                } else {
                    CommonData.homeStocks = null;
                }
            } else {
                CommonData.homeStocks = null;
            }
        } catch(NullPointerException exc) {
            exc.printStackTrace();
            CommonData.homeStocks = null;
        }

        return CommonData.homeStocks;
    }

    /**
     * Splits the saved text on '@'; for example, "AB@CD@" gives [AB, CD] because split drops the
     * trailing empty piece. A stored string of one character or less gives null.
     */
    public static ArrayList loadHomeStockList(Activity act){
        ArrayList arrayList = null;

        final SharedPreferences prefs = act.getSharedPreferences("addMininPreferences",
                Activity.MODE_PRIVATE);
        String savedStocks = prefs.getString("savedHomeStocks", "");

        if(savedStocks.length()>1 && !savedStocks.equals("")){
            String temp[] = savedStocks.split("@");
            arrayList= new ArrayList<String>();

            Collections.addAll(arrayList, temp);
        }

        return arrayList;
    }

    /**
     * Writes the name pairs as lines of "name=value" and the home stocks joined by '@' with a
     * trailing '@'. These are the formats that loadSelectedNames and loadHomeStockList parse back.
     * A null argument stores an empty string.
     */
    public static void saveStockPreferences (Activity act, String selectedNames[][], ArrayList<String> homeStocks) {
        try	{
            final SharedPreferences prefs = act.getSharedPreferences("addMininPreferences",
                    Activity.MODE_PRIVATE);
            final SharedPreferences.Editor editor = prefs.edit();

            int lengSelected = 0;
            if(selectedNames != null) {
                lengSelected = selectedNames.length;
            }

            String savedSelectedNames = "";

            for(int i = 0; i < lengSelected; i++) {
                // For example, {{"AB","x"},{"CD","y"}} is stored as "AB=x\nCD=y\n".
                savedSelectedNames += selectedNames[i][0] + "=" + selectedNames[i][1] + "\n";
            }

            editor.putString("savedSelectedNames",savedSelectedNames);

            lengSelected = 0;
            if(homeStocks != null) {
                lengSelected = homeStocks.size();
            }

            savedSelectedNames = "";
            for(int i = 0; i < lengSelected; i++) {
                savedSelectedNames += homeStocks.get(i) + "@";
            }

            editor.putString("savedHomeStocks",savedSelectedNames);

            editor.commit();
            editor.commit();

        } catch(NullPointerException exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Returns null unless the stored text contains '='. Otherwise each line is split on '=', so a
     * value that itself contains '=' yields more than two parts.
     */
    public static String[][] loadSelectedNames (Activity act) {
        final SharedPreferences prefs = act.getSharedPreferences("addMininPreferences",
                Activity.MODE_PRIVATE);
        String extraName = prefs.getString("savedSelectedNames", "");
        String[][] temp = null;

        if(extraName.contains("=")) {
            // The escaped pattern matches a newline; the trailing empty line left by the save
            // format is dropped by split.
            String[] temp1 = extraName.split("\\n");

            temp = new String[temp1.length][];

            for(int i = 0; i < temp.length; i++) {
                temp[i] = temp1[i].split("=");
            }
        }
        return temp;
    }

    /**
     * Builds up to three URLs in a fixed order: one for precious and base metals together, one for
     * oil and indices, and one for home stocks. A group with nothing selected adds no URL, and
     * null is returned when no group adds one.
     */
    public static String[] buildRequestUrls() {
        ArrayList<String> urls = new ArrayList<String>();

        String precious = "";
        String baseMetals = "";

        // The bounds 5 and 6 match the lengths of preciousSymbols and baseMetalSymbols.
        for (int j = 0; j < 5; j++) {
            if (CommonData.preciousSelected[j]) {
                precious += CommonData.preciousSymbols[j] + ",";
            }
        }

        for (int j = 0; j < 6; j++) {
            if (CommonData.baseMetalSelected[j]) {
                baseMetals += CommonData.baseMetalSymbols[j] + ",";
            }
        }

        // Both metal groups go into a single request; for example, AU and CU selected give
        // "AU,CU,", trailing comma included.
        precious += baseMetals;

        if (precious.length() > 1 && !precious.equals("")) {
            urls.add(quoteUrl.replace("**", precious));
        }

        precious = "";

        // Oil goes first in the list as "CL," and the selected index symbols follow.
        if (CommonData.oilsSelected) {
            precious += "CL,";
        }

        for (int j = 0; j < 13; j++) {
            if (CommonData.indexSelected[j])
                precious += CommonData.indexSymbols[j] + ",";
        }

        if (precious.length() > 1 && !precious.equals("")) {
            urls.add(valueUrl.replace("**", precious));
        }

        // Each home stock is appended with a trailing comma, in stored order.
        if (homeStocks != null) {
            int num = homeStocks.length;
            if (num > 0) {
                precious = "";

                for (int i = 0; i < num; i++) {
                    precious += homeStocks[i] + ",";
                }

                if (precious.length() > 1 && !precious.equals("")) {
                    urls.add(stockUrl.replace("**", precious));
                }
            }
        }

        if (urls.size() == 0) {
            return null;
        } else {
            return urls.toArray(new String[0]);
        }
    }

    /**
     * Splits the fetched text on commas; a null result leaves names null, because the
     * NullPointerException from split is swallowed.
     */
    public static String[] fetchSymbols(Context context, String url) throws IOException {
        final RestClient client = RestClient.getInstance();
        final String result = client.fetch(context, url);

        String[] names = null;

        try {
            names = result.split(",");
        } catch (NullPointerException e) { }

        return names;
    }

    public static String buildQuoteUrl(String symbol) {
        return CommonData.quoteUrl.replace("**", symbol);
    }

    public static String buildValueUrl(String symbol) {
        return CommonData.valueUrl.replace("**",symbol);
    }

    // metalGroup 0 converts the precious metal rows, 1 the base metal rows
    public static void convertPreciousUnits(int metalGroup, int fromUnit, int toUnit) {
        // Multiplies columns 2, 3, 4, 6 and 7 of each row by one factor chosen from the unit pair,
        // while the other columns stay as they are. A pair with no matching case, including equal
        // units, keeps the factor at 1. The rows are rewritten as float strings, so each
        // conversion compounds on the previous one.
        if (metalGroup == 0) {
            float factor = 1;

            // Unit codes 0 to 2 match the order of preciousUnits; for example, a value of 100
            // converted from 0 to 1 becomes 100 × 0.032150745 ≈ 3.215.
            if (fromUnit == 0) {
                if (toUnit == 1)
                    factor = (float) 0.032150745;
                else if (toUnit == 2)
                    factor = (float) 32.150745;
            }
            if (fromUnit == 1) {
                if (toUnit == 0)
                    factor = (float) 31.103477;
                else if (toUnit == 2)
                    factor = (float) 1000;
            }
            if (fromUnit == 2) {
                if (toUnit == 0)
                    factor = (float) 0.031103477;
                else if (toUnit == 1)
                    factor = (float) 0.001;
            }

            // Only the first currencyCount rows of displayRows are rescaled; a cell that is not a
            // number makes parseFloat throw.
            for (int i = 0; i < MyExpandableListAdapter.currencyCount; i++) {
                MyExpandableListAdapter.displayRows[i][2] = Float.parseFloat(MyExpandableListAdapter.displayRows[i][2]) * factor + "";
                MyExpandableListAdapter.displayRows[i][3] = Float.parseFloat(MyExpandableListAdapter.displayRows[i][3]) * factor + "";
                MyExpandableListAdapter.displayRows[i][4] = Float.parseFloat(MyExpandableListAdapter.displayRows[i][4]) * factor + "";
                MyExpandableListAdapter.displayRows[i][6] = Float.parseFloat(MyExpandableListAdapter.displayRows[i][6]) * factor + "";
                MyExpandableListAdapter.displayRows[i][7] = Float.parseFloat(MyExpandableListAdapter.displayRows[i][7]) * factor + "";
            }
        } else if(metalGroup == 1) {
            float factor = 1;

            // Unit codes 0 to 2 match the order of baseUnits; for example, a value of 10 converted
            // from 0 to 1 becomes about 22.05.
            if (fromUnit == 0) {
                if (toUnit == 1)
                    factor = (float) 2.2046225;
                else if (toUnit == 2)
                    factor = (float) 2204.6226;
            }
            if (fromUnit == 1) {
                if (toUnit == 0)
                    factor = (float) 0.45359236;
                else if (toUnit == 2)
                    factor = (float) 1000;
            }
            if (fromUnit == 2) {
                if (toUnit == 0)
                    factor = (float) 0.00045359237;
                else if (toUnit == 1)
                    factor = (float) 0.001;
            }

            // Rescales the first metalCount rows of metalDisplayRows in the same columns.
            for (int i = 0; i < MyExpandableListAdapter.metalCount; i++) {
                MyExpandableListAdapter.metalDisplayRows[i][2] = Float.parseFloat(MyExpandableListAdapter.metalDisplayRows[i][2]) * factor + "";
                MyExpandableListAdapter.metalDisplayRows[i][3] = Float.parseFloat(MyExpandableListAdapter.metalDisplayRows[i][3]) * factor + "";
                MyExpandableListAdapter.metalDisplayRows[i][4] = Float.parseFloat(MyExpandableListAdapter.metalDisplayRows[i][4]) * factor + "";
                MyExpandableListAdapter.metalDisplayRows[i][6] = Float.parseFloat(MyExpandableListAdapter.metalDisplayRows[i][6]) * factor + "";
                MyExpandableListAdapter.metalDisplayRows[i][7] = Float.parseFloat(MyExpandableListAdapter.metalDisplayRows[i][7]) * factor + "";
            }
        }
    }
}
