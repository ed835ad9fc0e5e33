/*
 * Exercises the currency rate list and the gold-in-currencies list against the stub server. Each
 * row is read by building its view from the list adapter and collecting the texts of chosen view
 * ids. open waits until either the adapter is set or an alert dialog appears, so the same helper
 * serves both the success and the failed-fetch case. The last test builds a gold adapter from
 * literal rows to check signs and colours without the server.
 */
package com.seltania.android.free.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.seltania.android.free.activities.utils.GoldAnalysisAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CurrenciesTest {
    /**
     * Opaque ARGB colours the change texts are expected to use: dark green for gains, red for
     * losses.
     */
    static final int GREEN = 0xFF006600, RED = 0xFFCC0000;

    @BeforeClass
    public static void server() {
        StubServers.ensureStarted();
    }

    private static Currencies open(Intent intent) {
        Currencies act = Robolectric.buildActivity(Currencies.class, intent).setup().get();
        assertTrue(Screens.waitFor(() -> act.adapter != null || ShadowAlertDialog.getLatestAlertDialog() != null));
        return act;
    }

    /** The texts of the given views of a row. */
    private static List<String> row(ListView list, int position, int... ids) {
        // Passing null as the convert view makes the adapter build a new row, so rows off screen
        // can be read too.
        View view = list.getAdapter().getView(position, null, list);
        List<String> texts = new ArrayList<>();
        for (int id : ids) texts.add(((TextView) view.findViewById(id)).getText().toString());
        return texts;
    }

    private static List<String> rate(ListView list, int position) {
        return row(list, position, R.id.currencies_rates_item_name_textview, R.id.currencies_rates_item_rate_textview,
                R.id.currencies_rates_item_inverse_rate_textview, R.id.currencies_rates_item_change_textview);
    }

    @Test
    public void showsEachRateWithItsInverseAndTogglesChangeAndPercent() {
        Currencies act = open(new Intent());
        ListView list = act.findViewById(R.id.currencies_list);
        assertEquals(14, list.getCount());
        // The base row shows a rate of 1 and no change; the EUR row has a negative change, drawn
        // in red.
        assertEquals(Arrays.asList("USD", "1.0000", "1.000", "0.0000"), rate(list, 0));
        assertEquals(Arrays.asList("EUR", "0.9210", "1.0858", "-0.0012"), rate(list, 4));
        View eur = list.getAdapter().getView(4, null, list);
        assertEquals(RED, ((TextView) eur.findViewById(R.id.currencies_rates_item_change_textview)).getCurrentTextColor());

        // The unit button switches the change column from absolute to percent with an explicit
        // sign, such as +0.23% for GBP.
        act.findViewById(R.id.currencies_changeUnitButton).performClick();
        assertEquals(Arrays.asList("EUR", "0.9210", "1.0858", "-0.13%"), rate(list, 4));
        assertEquals(Arrays.asList("GBP", "0.7873", "1.2702", "+0.23%"), rate(list, 5));
    }

    @Test
    public void aCurrencyAlertMarksItsCurrencyAndBackGoesHome() {
        Bundle alert = new Bundle();
        // An alert for group 4 with index 405, plus a currencies index of 200, must highlight only
        // row 4 and leave every other row transparent.
        alert.putInt("group", 4);
        alert.putInt("index", 405);
        Currencies act = open(new Intent().putExtra("currenciesIndex", 200).putExtra("homescreen", alert));
        ListView list = act.findViewById(R.id.currencies_list);
        for (int i = 0; i < list.getCount(); i++) {
            int color = ((ColorDrawable) list.getAdapter().getView(i, null, list).getBackground()).getColor();
            assertEquals(i == 4 ? act.getResources().getColor(R.color.currencies_marked_row) : Color.TRANSPARENT, color);
        }

        act.findViewById(R.id.currencies_back).performClick();
        Intent home = shadowOf(act).getNextStartedActivity();
        assertEquals(HomeAct.class.getName(), home.getComponent().getClassName());
        // Back goes to the home screen with the currBack flag in the homescreen bundle instead of
        // only finishing.
        assertTrue(home.getBundleExtra("homescreen").getBoolean("currBack"));
    }

    @Test
    public void aFailedFetchShowsTheErrorDialog() {
        // With the server stopped the fetch fails; the finally block restarts it so later tests
        // still have a server.
        StubServers.stop();
        try {
            Currencies act = open(new Intent());
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertEquals(0, ((ListView) act.findViewById(R.id.currencies_list)).getCount());
        } finally {
            StubServers.start();
        }
    }

    @Test
    public void goldIsConvertedIntoEachCurrencyButAed() {
        GoldCurrencyComparision act = Robolectric.buildActivity(GoldCurrencyComparision.class).setup().get();
        ListView list = act.findViewById(R.id.gold_comparision_list);
        assertTrue(Screens.waitFor(() -> list.getAdapter() != null));
        int[] ids = {R.id.gold_currency_rates_item_name_textview, R.id.gold_currency_rates_item_rate_textview,
                R.id.gold_currency_rates_item_change_textview, R.id.gold_currency_rates_item_percent_textview};
        // One row fewer than the 14 rates, since AED is left out.
        assertEquals(13, list.getCount());
        assertEquals(Arrays.asList("USD", "2118.50", "+12.30", "+0.58%"), row(list, 0, ids));
        assertEquals(Arrays.asList("AUD", "3244.48", "+9.99", "+0.31%"), row(list, 1, ids));
    }

    @Test
    public void goldChangesAreColouredBySign() {
        GoldCurrencyComparision act = Robolectric.buildActivity(GoldCurrencyComparision.class).create().get();
        String[] gold = "AU,2024-03-05 10:15:00,2118.50,2119.50,12.30,0.58,2125.80,2101.40".split(",");
        // The change is derived from both the gold and the currency moves: for AUD the price now
        // is 2118.50 × 1.5 = 3177.75, before it was (2118.50 − 12.30) × (1.5 + 0.1) = 3369.92, so
        // the change is −192.17, or −5.70% of the earlier price.
        GoldAnalysisAdapter adapter = new GoldAnalysisAdapter(act, new String[]{
                "USD,2024-03-05 10:15:00,1.0,1.0,0.0,0.0", "AUD,2024-03-05 10:15:00,1.5,1.5,-0.1,-6.25"}, "1", gold);
        ListView list = act.findViewById(R.id.gold_comparision_list);
        list.setAdapter(adapter);
        int[] ids = {R.id.gold_currency_rates_item_change_textview, R.id.gold_currency_rates_item_percent_textview};
        assertEquals(Arrays.asList("+12.30", "+0.58%"), row(list, 0, ids));
        assertEquals(Arrays.asList("-192.17", "-5.70%"), row(list, 1, ids));
        for (int id : ids) {
            // The change and percent texts share one colour, green when positive and red when
            // negative.
            assertEquals(GREEN, ((TextView) adapter.getView(0, null, list).findViewById(id)).getCurrentTextColor());
            assertEquals(RED, ((TextView) adapter.getView(1, null, list).findViewById(id)).getCurrentTextColor());
        }
    }
}
