/*
 * Checks the Home tab's expandable quotes list against the stub server's canned data: group
 * headers, row values and sign colours, the change/percent toggle, colour schemes and time zones,
 * manual and timed refresh, the server-down dialog, the currency and unit choosers, the
 * exchange-line task and the chart panel. openHome writes a fixed instrument selection into
 * SharedPreferences, builds HomeAct, takes its current HomeTab and waits until the first fetch has
 * filled the list. The helpers read rows by having the adapter build them again, so each read
 * reflects the current data and preferences without redrawing the list. Tests that stop the server
 * restart it in a finally block so later tests find it running.
 */
package com.seltania.android.free.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltania.android.free.activities.utils.ApplicationResources;
import com.seltania.android.free.activities.utils.CommonData;
import com.seltania.android.free.activities.utils.ImageDownloadTask;
import com.seltania.android.free.activities.utils.AsyncTasks.DataFetchTask;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

/** The Home tab's quotes list, its currency and unit rows and its chart, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    @BeforeClass
    public static void startServer() {
        // Started once for the class; tests that stop the servers restart them themselves.
        StubServers.ensureStarted();
    }

    /** Opens HomeAct with the first-run selection (plus the given home stocks) and waits for the quotes. */
    static HomeTab openHome(String homeStocks) {
        Context ctx = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the selection is stored before HomeAct is built and
        // reads it.
        ctx.getSharedPreferences("PreciousPreferences", 0).edit().putBoolean("AU", true).putBoolean("AG", true)
                .putBoolean("PT", true).putBoolean("PD", true).putBoolean("RH", true).commit();
        ctx.getSharedPreferences("BaseMetalsPreferences", 0).edit().putBoolean("CU", true).commit();
        ctx.getSharedPreferences("OilsPreferences", 0).edit().putBoolean("Oils", true).commit();
        ctx.getSharedPreferences("IndicesPreferences", 0).edit().putBoolean("DJI", true).putBoolean("USDX", true).commit();
        // The home stocks string is stored as given; with "NEM@" the list gains the My Mining
        // Stocks group at index 4.
        ctx.getSharedPreferences("addMininPreferences", 0).edit().putString("savedHomeStocks", homeStocks).commit();
        HomeAct home = Robolectric.buildActivity(HomeAct.class).setup().get();
        HomeTab tab = (HomeTab) home.getLocalActivityManager().getCurrentActivity();
        // The refresh button is hidden while a fetch runs, as the refresh test shows, so its
        // return together with an adapter marks the first fetch as done.
        assertTrue(Screens.waitFor(() -> list(tab).getExpandableListAdapter() != null
                && tab.fetchButton.getVisibility() == View.VISIBLE));
        return tab;
    }

    static ExpandableListView list(HomeTab tab) {
        return (ExpandableListView) tab.findViewById(R.id.homeList);
    }

    static View child(HomeTab tab, int group, int child) {
        ExpandableListView list = list(tab);
        // A null convertView makes the adapter build a new row on each call, so reads see its
        // current values and the preferences at that moment.
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    static View groupRow(HomeTab tab, int group) {
        ExpandableListView list = list(tab);
        // Built as expanded; group headers hold the currency, unit and title views that tests read
        // and click.
        return list.getExpandableListAdapter().getGroupView(group, true, null, list);
    }

    static TextView text(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    /** The text of a view in a row: child is a row of the group, or -1 for the group's own row. */
    static String cell(HomeTab tab, int group, int child, int id) {
        return text(child < 0 ? groupRow(tab, group) : child(tab, group, child), id).getText().toString();
    }

    static int colour(HomeTab tab, int group, int child, int id) {
        // Only child rows are coloured by sign, so there is no group-row case here.
        return text(child(tab, group, child), id).getCurrentTextColor();
    }

    static void click(HomeTab tab, int group, int child) {
        ExpandableListView list = list(tab);
        // Packs group and child, turns that into the flat list position performItemClick needs,
        // then waits on ImageDownloadTask's static flag so a started chart download has ended
        // before the panel is read.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), child);
        Screens.waitFor(() -> !ImageDownloadTask.isDownloading);
    }

    @Test
    public void quotesComeInTheirGroupsColouredBySignWithTheChosenTime() {
        HomeTab tab = openHome("NEM@");
        SharedPreferences settings = tab.getSharedPreferences("MySettingsPrefs", 0);
        ExpandableListAdapter adapter = list(tab).getExpandableListAdapter();
        // Judged by their headers, the five groups are precious metals, base metals, oil, indices
        // and mining stocks; row 0 of a group is a header with the toggle, so data rows start at
        // 1.
        assertEquals(5, adapter.getGroupCount());
        assertEquals("US Dollar (default)", cell(tab, 0, -1, R.id.currencyTitle));
        assertEquals("per pound", cell(tab, 1, -1, R.id.currencyLayoutTitle));
        assertEquals("Oil", cell(tab, 2, -1, R.id.group_title_text));
        assertEquals("Indices", cell(tab, 3, -1, R.id.group_title_text));
        assertEquals("My Mining Stocks", cell(tab, 4, -1, R.id.group_title_text));

        assertEquals("Gold", cell(tab, 0, 1, R.id.metal_row_name));
        assertEquals("2118.50", cell(tab, 0, 1, R.id.metal_row_bid));
        assertEquals("+12.30", cell(tab, 0, 1, R.id.metal_row_change));
        // Under the default scheme the rising row 1 (+12.30) gets 0xFF006600, row 2 gets
        // 0xFFCC0000 and row 5 a third colour, 0xFF808080.
        assertEquals(0xFF006600, colour(tab, 0, 1, R.id.metal_row_change));
        assertEquals(0xFFCC0000, colour(tab, 0, 2, R.id.metal_row_change));
        assertEquals(0xFF808080, colour(tab, 0, 5, R.id.metal_row_change));
        assertEquals("3.87", cell(tab, 1, 1, R.id.metal_row_bid));
        assertEquals("78.42", cell(tab, 2, 1, R.id.summary_row_value));
        assertEquals("Dow Jones", cell(tab, 3, 1, R.id.summary_row_symbol));
        assertEquals("-78.61", cell(tab, 3, 1, R.id.summary_row_change));
        assertEquals("34.62 USD", cell(tab, 4, 1, R.id.summary_row_value));

        // Each group's header toggles its own rows between change and % change.
        child(tab, 0, 0).findViewById(R.id.metal_header_toggle).performClick();
        child(tab, 3, 0).findViewById(R.id.summary_header_toggle).performClick();
        // +12.30 on a bid of 2118.50 shows as +0.58% once the metals header is toggled.
        assertEquals("+0.58%", cell(tab, 0, 1, R.id.metal_row_change));
        assertEquals("-0.20%", cell(tab, 3, 1, R.id.summary_row_change));
        // Oil keeps its absolute change because only groups 0 and 3 were toggled.
        assertEquals("+0.65", cell(tab, 2, 1, R.id.summary_row_change));
        child(tab, 0, 0).findViewById(R.id.metal_header_toggle).performClick();
        child(tab, 3, 0).findViewById(R.id.summary_header_toggle).performClick();
        assertEquals("+12.30", cell(tab, 0, 1, R.id.metal_row_change));

        // Red-for-up scheme, New York and GMT times.
        settings.edit().putInt("colorSchemeStyle", 2).putInt("timePref", 2).commit();
        // Scheme 2 swaps the colours, so the rising gold row now gets 0xFFCC0000 and the falling
        // index row 0xFF006600; no refetch is needed because rows are rebuilt on each read.
        assertEquals(0xFFCC0000, colour(tab, 0, 1, R.id.metal_row_change));
        assertEquals(0xFF006600, colour(tab, 3, 1, R.id.summary_row_change));
        assertTrue(cell(tab, 0, 1, R.id.metal_row_time).matches("\\d\\d:\\d\\d EST"));
        settings.edit().putInt("timePref", 3).commit();
        assertTrue(cell(tab, 3, 1, R.id.summary_row_time).matches("\\d\\d:\\d\\d GMT"));
    }

    @Test
    public void refreshFetchesAgainAndKeepsCollapsedGroups() {
        HomeTab tab = openHome("");
        ExpandableListAdapter first = list(tab).getExpandableListAdapter();
        // Group 1 is collapsed before the refresh so the test can show the new adapter keeps that
        // state while groups 0 and 3 stay expanded.
        list(tab).collapseGroup(1);

        tab.fetchButton.performClick();
        // The button and the loading bar switch at the click itself, before the fetch returns.
        assertEquals(View.GONE, tab.fetchButton.getVisibility());
        assertEquals(View.VISIBLE, tab.loadingBar.getVisibility());
        assertTrue(Screens.waitFor(() -> tab.fetchButton.getVisibility() == View.VISIBLE));
        // Reference inequality shows the refresh installed a new adapter rather than updating the
        // old one.
        assertTrue(first != list(tab).getExpandableListAdapter());
        assertFalse(list(tab).isGroupExpanded(1));
        assertTrue(list(tab).isGroupExpanded(0));
        assertTrue(list(tab).isGroupExpanded(3));
    }

    @Test
    public void theListFetchesAgainAtTheRefreshRateOnlyWhileAutoUpdateIsOn() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MySettingsPrefs", 0);
        // refreshRate 90 counts seconds: nothing is fetched again after 80 s of looper time, but
        // the 10 s that reach 90 s bring a new adapter.
        prefs.edit().putBoolean("autoUpdate", true).putFloat("refreshRate", 90f).commit();
        HomeTab tab = openHome("");
        ExpandableListAdapter first = list(tab).getExpandableListAdapter();
        // idleFor moves the main looper's clock forward and runs the tasks that fall due, so the
        // timer fires without real waiting; the settle then lets a started fetch finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(80));
        Screens.settle(1000);
        assertTrue(first == list(tab).getExpandableListAdapter());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(Screens.waitFor(() -> first != list(tab).getExpandableListAdapter()));

        prefs.edit().putBoolean("autoUpdate", false).commit();
        // Pausing and resuming by hand makes the tab read autoUpdate again; after that, even 200
        // s, more than twice the rate, brings no new adapter.
        tab.onPause();
        tab.onResume();
        ExpandableListAdapter second = list(tab).getExpandableListAdapter();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
        Screens.settle(1000);
        assertTrue(second == list(tab).getExpandableListAdapter());
    }

    @Test
    public void serverDownShowsTheErrorDialogAndTheRefreshButton() {
        HomeTab tab = openHome("");
        StubServers.stop();
        try {
            // With only the server stopped, the device still reports a network, yet the failed
            // fetch shows the no-internet message.
            tab.fetchButton.performClick();
            assertTrue(Screens.waitFor(() -> tab.fetchButton.getVisibility() == View.VISIBLE));
            AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(error.isShowing());
            assertEquals(tab.getString(R.string.no_internet_connection_error), shadowOf(error).getMessage().toString());
            // The loading bar is hidden again on failure, leaving only the refresh button.
            assertEquals(View.GONE, tab.loadingBar.getVisibility());
        } finally {
            StubServers.start();
        }
    }

    @Test
    public void currencyChooserConvertsThePreciousRowsAndChangesTheFlag() {
        HomeTab tab = openHome("");
        groupRow(tab, 0).findViewById(R.id.currencyLayout).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // The chooser lists 15 currencies; item 5 is the Euro and its flag is drawableIds[5], so
        // the list and the flag table share one order.
        assertEquals(15, chooser.getListView().getAdapter().getCount());
        shadowOf(chooser).clickOnItem(5);
        assertTrue(Screens.waitFor(() -> tab.fetchButton.getVisibility() == View.VISIBLE));

        View row = groupRow(tab, 0);
        assertEquals("Euro", text(row, R.id.currencyTitle).getText().toString());
        assertEquals(ApplicationResources.drawableIds[5],
                shadowOf(((ImageView) row.findViewById(R.id.currencyImage)).getDrawable()).getCreatedFromResId());
        // 2118.50 USD at the EUR mid rate 0.921; the change includes the rate's own move.
        assertEquals("1951.14", cell(tab, 0, 1, R.id.metal_row_bid));
        assertEquals("+8.80", cell(tab, 0, 1, R.id.metal_row_change));
        // The per-pound group 1 is not converted; only the precious group follows the chosen
        // currency.
        assertEquals("3.87", cell(tab, 1, 1, R.id.metal_row_bid));

        groupRow(tab, 0).findViewById(R.id.currencyLayout).performClick();
        // Item 0 returns to US dollars, and the bid comes back to exactly 2118.50.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(Screens.waitFor(() -> tab.fetchButton.getVisibility() == View.VISIBLE));
        assertEquals("2118.50", cell(tab, 0, 1, R.id.metal_row_bid));

        // Offline the chooser does not open.
        ShadowAlertDialog.reset();
        // Marks every network the ConnectivityManager reports as disconnected through its shadow;
        // the chooser then does not open, so no dialog is recorded after the reset.
        for (NetworkInfo network : ((ConnectivityManager) tab.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        groupRow(tab, 0).findViewById(R.id.currencyLayout).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aFailedRateFetchLeavesThePreciousRowsAsTheyWere() {
        HomeTab tab = openHome("");
        StubServers.stop();
        try {
            groupRow(tab, 0).findViewById(R.id.currencyLayout).performClick();
            // The Euro rate fetch fails with the server down; the bid staying at 2118.50 shows the
            // rows are kept, neither cleared nor partly converted.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
            assertTrue(Screens.waitFor(() -> tab.fetchButton.getVisibility() == View.VISIBLE));
            assertEquals("2118.50", cell(tab, 0, 1, R.id.metal_row_bid));
        } finally {
            StubServers.start();
        }
    }

    @Test
    public void theExchangeLinesLoadWhenTheirTaskIsStartedWithNoArguments() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Cleared first so that the wait below can only end on values loaded by this task.
        CommonData.extraNames = null;
        new DataFetchTask(activity).execute();
        assertTrue(Screens.waitFor(() -> CommonData.extraNames != null));
        assertTrue(CommonData.extraNames[0].startsWith("USD,"));
    }

    /**
     * Clicks the view with rowId in the group's header to open its chooser, then picks the item at
     * that index.
     */
    static void pickUnit(HomeTab tab, int group, int rowId, int item) {
        groupRow(tab, group).findViewById(rowId).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void weightUnitsConvertTheRowsInPlace() {
        HomeTab tab = openHome("");
        pickUnit(tab, 0, R.id.unitLayout, 1);
        assertEquals("per gram", cell(tab, 0, -1, R.id.unitTitle));
        // 68.11 per gram and 68111.35 for item 2 differ by a factor of a thousand only in the
        // unrounded price, so conversion starts from the full value and rounds only for display;
        // item 0 restores exactly 2118.50.
        assertEquals("68.11", cell(tab, 0, 1, R.id.metal_row_bid));
        pickUnit(tab, 0, R.id.unitLayout, 2);
        assertEquals("68111.35", cell(tab, 0, 1, R.id.metal_row_bid));
        pickUnit(tab, 0, R.id.unitLayout, 0);
        assertEquals("2118.50", cell(tab, 0, 1, R.id.metal_row_bid));

        pickUnit(tab, 1, R.id.currencyRowLayout, 2);
        assertEquals("per tonne", cell(tab, 1, -1, R.id.currencyLayoutTitle));
        // Group 1 works the same way: item 2, per tonne, shows 8520.87, a thousand times item 1's
        // 8.52, while the per-pound default rounds to 3.87.
        assertEquals("8520.87", cell(tab, 1, 1, R.id.metal_row_bid));
        pickUnit(tab, 1, R.id.currencyRowLayout, 1);
        assertEquals("8.52", cell(tab, 1, 1, R.id.metal_row_bid));
    }

    @Test
    public void choosingARowShowsItsChartAndTheCachedCopyOffline() {
        HomeTab tab = openHome("NEM@");
        ImageView image = (ImageView) tab.findViewById(R.id.homeChartImage);
        click(tab, 3, 1);
        assertEquals(View.VISIBLE, tab.chartPanel.getVisibility());
        assertEquals("Dow Jones", ((TextView) tab.findViewById(R.id.homeChartTitle)).getText().toString());
        assertEquals(View.VISIBLE, image.getVisibility());
        String[] cached = tab.getCacheDir().list();
        // After the first chart the cache directory holds exactly one file, named with the symbol
        // and period, DJI_24h.gif.
        assertEquals(1, cached.length);
        assertTrue(cached[0].endsWith("DJI_24h.gif"));

        // Switching to the gold chart takes the index chart off screen, so the offline click below
        // must get it back from the cache.
        click(tab, 0, 1);
        assertEquals("Gold", ((TextView) tab.findViewById(R.id.homeChartTitle)).getText().toString());
        StubServers.stop();
        try {
            click(tab, 3, 1);
            assertEquals(View.VISIBLE, image.getVisibility());
            // The drawable was decoded from the cached file's path, so the cache serves as the
            // offline copy.
            assertEquals(new File(tab.getCacheDir(), cached[0]).getPath(),
                    shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromPath());
        } finally {
            StubServers.start();
        }
        // A mining stock has no chart: the panel closes.
        click(tab, 4, 1);
        assertEquals(View.GONE, tab.chartPanel.getVisibility());
    }
}
