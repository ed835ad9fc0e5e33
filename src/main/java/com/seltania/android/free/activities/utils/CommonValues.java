/*
 * Small shared helpers. One drops the leading character of short zero-padded values. One maps the
 * language string resource to a Locale, which formatTime uses for its date formatter. One reports
 * whether the screen size class is extra large.
 */
package com.seltania.android.free.activities.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.seltania.android.free.R;

import java.util.Locale;

public class CommonValues {

    /**
     * Only a length of 5 ending in "0.00" or "0,00", or a length of 7 ending in "0.0000" or
     * "0,0000", loses its first character. For example, "00.00" becomes "0.00" and "00.0000"
     * becomes "0.0000". Null and all other values are returned unchanged.
     */
    public static String trimPaddedValue(String rValue) {
        String newActualVal = rValue;

        if( newActualVal != null && ( ((newActualVal.length() == 5) &&  newActualVal.endsWith("0,00")) ||
                ((newActualVal.length() == 7) &&  newActualVal.endsWith("0,0000")) ||
                ((newActualVal.length() == 7) &&  newActualVal.endsWith("0.0000")) ||
                ((newActualVal.length() == 5) &&  newActualVal.endsWith("0.00"))) ) {
            newActualVal = newActualVal.substring(1);
        }

        return newActualVal;
    }

    /**
     * Any language code other than the two Chinese codes and "fr", "en" included, falls back to
     * English.
     */
    public static Locale getLocale(final Context ctx) {
        Locale localeToUse;
        String language = ctx.getString(R.string.language);

        if(CommonData.langSimplifiedChinese.equals(language)){
            localeToUse = Locale.SIMPLIFIED_CHINESE;
        } else if (CommonData.langTraditionalChinese.equals(language)) {
            localeToUse = Locale.TRADITIONAL_CHINESE;
        } else if (CommonData.langFrench.equals(language)) {
            localeToUse = Locale.FRENCH;
        } else {
            localeToUse = Locale.ENGLISH;
        }

        return localeToUse;
    }

    public static boolean isXLargeScreen(Context context){
        // Masks out the size bits of screenLayout and compares them with the extra-large size
        // class.
        return (context.getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

}
