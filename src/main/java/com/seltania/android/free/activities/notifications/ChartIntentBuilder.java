/*
 * Turns an instrument symbol into an intent that opens HomeTab at a given section. A static,
 * read-only table maps each known symbol to a group and index pair, and buildChartIntent packs
 * that pair into a nested bundle, falling back to group 0, index 0 for symbols not in the table.
 */
package com.seltania.android.free.activities.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.seltania.android.free.activities.HomeTab;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds an intent that opens the home screen chart for the given symbol.
 */
public class ChartIntentBuilder {

    /**
     * Section group and index of the home screen for each symbol.
     */
    private static final Map<String, IntentArgs> intentArgsByCode;

    static {
        // Groups 1 to 3 number their entries as group times 100 plus position, so CL, first in
        // group 2, gets 201; group 0 runs from 1 to 5.
        Map<String, IntentArgs> args = new HashMap<String, IntentArgs>();

        args.put("AU", new IntentArgs(0, 1));
        args.put("AG", new IntentArgs(0, 2));
        args.put("PT", new IntentArgs(0, 3));
        args.put("PD", new IntentArgs(0, 4));
        args.put("RH", new IntentArgs(0, 5));

        args.put("CU", new IntentArgs(1, 101));
        args.put("NI", new IntentArgs(1, 102));
        args.put("AL", new IntentArgs(1, 103));
        args.put("ZN", new IntentArgs(1, 104));
        args.put("PB", new IntentArgs(1, 105));
        args.put("UR", new IntentArgs(1, 106));

        args.put("CL", new IntentArgs(2, 201));

        args.put("DJI", new IntentArgs(3, 301));
        args.put("IXIC", new IntentArgs(3, 302));
        args.put("SPX", new IntentArgs(3, 303));
        args.put("USDX", new IntentArgs(3, 304));
        args.put("NYA", new IntentArgs(3, 305));
        args.put("GSPTSE", new IntentArgs(3, 306));
        args.put("N225", new IntentArgs(3, 307));
        args.put("XAU", new IntentArgs(3, 308));
        args.put("HUI", new IntentArgs(3, 309));
        args.put("GOX", new IntentArgs(3, 310));
        args.put("JGLDX", new IntentArgs(3, 311));
        args.put("SPTTGD", new IntentArgs(3, 312));
        args.put("GFMS", new IntentArgs(3, 313));

        // After wrapping, any later put throws UnsupportedOperationException, so the table is
        // fixed once the class is initialised.
        intentArgsByCode = Collections.unmodifiableMap(args);
    }

    public static Intent buildChartIntent(Context context, String code) {
        Intent intent = new Intent(context, HomeTab.class);
        Bundle bundle = new Bundle();

        try {
            // A symbol absent from the table, or a null code, makes get return null, and the
            // dereference on the next line then lands in the catch block.
            IntentArgs args = intentArgsByCode.get(code); // can throw NPE
            bundle.putInt("group", args.getGroup());
            bundle.putInt("index", args.getIndex());
        } catch (NullPointerException e) {
            // default to first tab, but warn
            Log.w("Chart", code + " is not defined.");
            // Both keys are written on either path, so the bundle carries group and index whether
            // or not the lookup succeeded.
            bundle.putInt("group", 0);
            bundle.putInt("index", 0);
        }

        intent.putExtra("homescreen", bundle);
        return intent;
    }
}
