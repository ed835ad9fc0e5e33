/*
 * Tests the mining stocks screen. Stocks saved in preferences are fetched and shown as rows, and
 * those on the home list carry a star. The change unit button toggles between absolute and percent
 * change, an extra row opens a disclaimer, and Edit opens the mining editor. A failed fetch shows
 * an error dialog. texts() turns a row into a flat list of its visible texts and markers, so the
 * assertions compare plain strings by position.
 */
package com.seltania.android.free.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MiningStocksActTest {

    @BeforeClass
    public static void server() {
        StubServers.ensureStarted();
    }

    /** Saves my stocks ("Name=CODE" lines) and those on the home list ("A@B@"). */
    static void saveStocks(String names, String home) {
        // Both keys are written in one commit, so each test starts with exactly the stocks and
        // home list it names. Mode 0 is MODE_PRIVATE.
        RuntimeEnvironment.getApplication().getSharedPreferences("addMininPreferences", 0).edit()
                .putString("savedSelectedNames", names).putString("savedHomeStocks", home).commit();
    }

    /** The texts of the shown TextViews under view, and "*" for a shown star. */
    static List<String> texts(View view, List<String> into) {
        // A hidden view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return into;
        if (view instanceof TextView) into.add(((TextView) view).getText().toString());
        // Star icons add "*" and the selection image adds "checked", so icons can be compared as
        // strings.
        if (view.getId() == R.id.starIco || view.getId() == R.id.starImageView) into.add("*");
        if (view.getId() == R.id.selectionImageView) into.add("checked");
        // Children are walked depth-first in child order, so the list follows the row's layout
        // order.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        return into;
    }

    static List<String> row(ListView list, int position) {
        return texts(list.getAdapter().getView(position, null, list), new ArrayList<>());
    }

    @Test
    public void showsMyStocksWithStarsTogglesChangeAndShowsTheDisclaimer() {
        // ABX.TO is on the home list and NEM is not, so only the first row starts with "*". That
        // shifts NEM's entries one place earlier: NEM's code is at index 2, and ABX.TO's is at
        // index 3.
        saveStocks("Barrick Gold Corp=ABX.TO\nNewmont Corp=NEM\n", "ABX.TO@");
        MiningStocksAct act = Robolectric.buildActivity(MiningStocksAct.class).setup().get();
        ListView list = act.findViewById(R.id.miningList);
        // Rows appear only after the fetch, so the test waits until the adapter holds both stocks.
        assertTrue(Screens.waitFor(() -> act.adapter != null && act.adapter.getCount() == 2));

        List<String> abx = row(list, 0), nem = row(list, 1);
        assertEquals(Arrays.asList("*", "Barrick Gold Corp"), abx.subList(0, 2));
        assertEquals(Arrays.asList("ABX.TO", "19.85 CAD", "+0.25"), abx.subList(3, 6));
        assertEquals("Newmont Corp", nem.get(0));
        assertEquals(Arrays.asList("NEM", "34.62 USD", "+0.58"), nem.subList(2, 5));
        // The change unit toggle makes Barrick's change show as a percent, "+1.28%", in place of
        // "+0.25".
        act.findViewById(R.id.stocks_changeUnitButton).performClick();
        assertEquals("+1.28%", row(list, 0).get(5));

        // Position 2 comes after the two stocks. Clicking that row shows the disclaimer dialog.
        list.getAdapter().getView(2, null, list).performClick();
        AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(act.getString(R.string.select_disclaimer_title), shadowOf(disclaimer).getTitle().toString());
        act.findViewById(R.id.stocks_edit_Button).performClick();
        Intent edit = shadowOf(act).getNextStartedActivity();
        assertEquals(EditMiningTabAct.class.getName(), edit.getComponent().getClassName());
        // The editor is told it was opened from the market screen through the fromMarket extra.
        assertTrue(edit.getBooleanExtra("fromMarket", false));
    }

    @Test
    public void aFailedFetchShowsTheErrorDialog() {
        saveStocks("Barrick Gold Corp=ABX.TO\n", "");
        // The servers stop before the screen is built, so its first fetch fails and the error
        // dialog shows.
        StubServers.stop();
        try {
            MiningStocksAct act = Robolectric.buildActivity(MiningStocksAct.class).setup().get();
            assertTrue(Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
            assertEquals(act.getString(R.string.something_went_wrong),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            // Restarted in finally so later tests still have data.
            StubServers.start();
        }
    }
}
