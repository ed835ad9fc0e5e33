/*
 * Chooses a pair of contrasting colours, red and green, from the saved "colorSchemeStyle" setting.
 * Style 0 follows the app language: a Chinese language gets a red accent and a green alternate,
 * and any other language gets the reverse. Styles 1 and 2 fix the pair either way, and any other
 * value yields transparent.
 */
package com.seltania.android.free.activities.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.seltania.android.free.R;

public class ColorScheme {
    public ColorScheme(Context context){
        this.context=context;
    }

    /**
     * Compares the language string resource with the two Chinese codes kept in CommonData.
     */
    private boolean isChineseLocale(){
        String language = context.getString(R.string.language);

        if(CommonData.langSimplifiedChinese.equals(language) || CommonData.langTraditionalChinese.equals(language)){
            return true;
        } else {
            return false;
        }
    }

    public int getGrayColor(){
        return 0xFF808080;
    }

    /**
     * The setting is read again on each call, so a changed style shows up without rebuilding this
     * object; for example, style 0 with language "zh-TW" returns 0xFFCC0000.
     */
    public int getAccentColor(){
        SharedPreferences sp = context.getSharedPreferences("MySettingsPrefs", Activity.MODE_PRIVATE);
        int colorSchemeStyle = sp.getInt("colorSchemeStyle",0);

        switch(colorSchemeStyle){
            case 0: //default, follows the app language
                if(isChineseLocale()){
                    return 0xFFCC0000;
                }
                return 0xFF006600;
            case 1:
                return 0xFF006600;
            case 2:
                return 0xFFCC0000;
            default:
                return Color.TRANSPARENT;
        }
    }

    /**
     * Mirrors getAccentColor case by case, so for styles 0 to 2 the alternate colour is always the
     * other one of the pair.
     */
    public int getAlternateColor(){
        SharedPreferences sp = context.getSharedPreferences("MySettingsPrefs", Activity.MODE_PRIVATE);
        int colorSchemeStyle = sp.getInt("colorSchemeStyle",0);

        switch(colorSchemeStyle){
            case 0: //default, follows the app language
                if(isChineseLocale()){
                    return 0xFF006600;
                }
                return 0xFFCC0000;
            case 1:
                return 0xFFCC0000;
            case 2:
                return 0xFF006600;
            default:
                return Color.TRANSPARENT;
        }
    }

    private Context context;
}
