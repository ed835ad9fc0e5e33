/*
 * Drives the stock-picking screen under Robolectric against the stub servers. Each test seeds the
 * saved selection, builds the activity, and waits until its list is filled and no progress dialog
 * shows; then it searches and taps rows. The act field is shared by open, loaded and search, so
 * open must run first in each test that uses them. Results are read back from the adapter's codes,
 * the activity's result and the saved preferences. The last test cuts every network and expects
 * the connection error dialog.
 */
package com.seltania.android.free.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddMiningStocksActTest {
    /**
     * Set by open or by the newer-platform test; loaded and search read it, so neither works
     * before it is assigned.
     */
    private AddMiningStocksAct act;

    @BeforeClass
    public static void server() {
        StubServers.ensureStarted();
    }

    private AddMiningStocksAct open() {
        // Seeds one saved stock, so the list starts with that row checked and the later saved
        // string can be compared against it.
        MiningStocksActTest.saveStocks("Barrick Gold Corp=ABX.TO\n", "ABX.TO@");
        act = Robolectric.buildActivity(AddMiningStocksAct.class).setup().get();
        // Waits for an adapter and no visible progress dialog; asserting the wait's result fails
        // the test instead of going on with an empty list.
        assertTrue(Screens.waitFor(() -> act.listView.getAdapter() != null && loaded()));
        return act;
    }

    /** The list from the server is cached for later opens, which then show no progress. */
    private boolean loaded() {
        return act.progressDialog == null || !act.progressDialog.isShowing();
    }

    /** Searches for text and gives the codes listed. */
    private List<String> search(String text) {
        act.searchInput.setText(text);
        act.findViewById(R.id.stocks_search_btn).performClick();
        assertTrue(Screens.waitFor(this::loaded));
        // A null adapter means the search matched nothing, which the no-match test expects as
        // null; otherwise the adapter's code array becomes a list for comparison.
        return act.listView.getAdapter() == null ? null : Arrays.asList(act.adapter.codes);
    }

    @Test
    public void searchesTheListAndAddsTheStockTapped() {
        open();
        ListView list = act.listView;
        // Ten rows come from the stub server; row 2 is the seeded stock, shown with its star and
        // checked state.
        assertEquals(10, list.getCount());
        assertEquals(Arrays.asList("Barrick Gold Corp", "ABX.TO", "*", "checked"), MiningStocksActTest.row(list, 2));
        assertEquals(Arrays.asList("AGI.TO", "ABX.TO", "ELD.TO", "IMG.TO", "K.TO"), search("gold"));
        assertEquals(Arrays.asList("PAAS"), search("PAAS"));
        // The keyboard's search action must run the same search as the button.
        act.searchInput.setText("abx");
        act.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Screens.waitFor(this::loaded));
        assertEquals(Arrays.asList("ABX.TO"), Arrays.asList(act.adapter.codes));

        // Tapping the already saved stock leaves the screen open, while tapping a new one, found
        // by its lowercase code, finishes with result code 1122, returns the code in the intent
        // and appends its name=code pair to the saved names.
        list.performItemClick(null, 0, 0);
        assertFalse(act.isFinishing());
        search("k.to");
        list.performItemClick(null, 0, 0);
        assertTrue(act.isFinishing());
        assertEquals(1122, shadowOf(act).getResultCode());
        assertEquals("K.TO", shadowOf(act).getResultIntent().getStringExtra("currentSelectedItemCode"));
        assertEquals("Barrick Gold Corp=ABX.TO\nKinross Gold Corp=K.TO\n", act.getSharedPreferences("addMininPreferences", 0)
                .getString("savedSelectedNames", ""));
    }

    @Test
    public void aSearchOfSeveralWordsFindsByNameAndNoMatchSaysSo() {
        open();
        assertEquals(Arrays.asList("ABX.TO"), search("Barrick Gold"));
        // A search with no match leaves no adapter and shows a toast with the no-results text.
        assertNull(search("zzz"));
        assertEquals(act.getString(R.string.no_search_results), ShadowToast.getTextOfLatestToast());
    }

    /** From Android N on, world-readable preferences throw; the screen still opens (offline here). */
    @Test
    public void opensOnNewerPlatforms() {
        Context app = RuntimeEnvironment.getApplication();
        // Raising the target level and disconnecting every network the connectivity service
        // reports makes the screen face both conditions at once.
        app.getApplicationInfo().targetSdkVersion = 24;
        for (NetworkInfo info : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        // Clearing the static cache forces a fetch, so the offline path is taken instead of a
        // cached list being shown.
        AddMiningStocksAct.cachedItems = null;
        act = Robolectric.buildActivity(AddMiningStocksAct.class).setup().get();
        assertEquals(act.getString(R.string.network_connection_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
