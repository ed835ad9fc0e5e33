/*
 * Covers the screens that edit which stocks and indices show: the mining-stocks tab, the indices
 * tab, the first-run configure editor holding both tabs, and the home list it hands its choices
 * to. Tests seed saved stocks through MiningStocksActTest, build activities with Robolectric
 * controllers, and check that choices are written to shared preferences on pause. The static
 * helpers read and set a float counter in a settings file, press a button of the latest alert
 * dialog and idle the main looper so its click has taken effect, and find a check box in a list
 * row by position.
 */
package com.seltania.android.free.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditActTest {

    @BeforeClass
    public static void server() {
        StubServers.ensureStarted();
    }

    private static float counter(Context context) {
        // The default of 9 is returned only when the counter was never saved.
        return context.getSharedPreferences("MySettingsPrefs", 0).getFloat("totalSelectedCounter", 9f);
    }

    private static void setCounter(Context context, float value) {
        context.getSharedPreferences("MySettingsPrefs", 0).edit().putFloat("totalSelectedCounter", value).commit();
    }

    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling runs the work posted by the click before the test checks the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CheckBox box(ListView list, int row, int id) {
        return list.getChildAt(row).findViewById(id);
    }

    @Test
    public void theStocksEditorChecksDeletesAddsAndSavesOnLeaving() {
        MiningStocksActTest.saveStocks("Barrick Gold Corp=ABX.TO\nNewmont Corp=NEM\nIamgold Corp=IMG.TO\n", "ABX.TO@");
        // Seeding 26 makes the checked row 1 show as 27; deleting an unchecked row later leaves it
        // at 27.
        setCounter(RuntimeEnvironment.getApplication(), 26f);
        ActivityController<EditMiningTabAct> editor = Robolectric.buildActivity(EditMiningTabAct.class,
                new Intent().putExtra("fromMarket", true)).setup();
        EditMiningTabAct act = editor.get();
        assertEquals(View.VISIBLE, act.findViewById(R.id.addHolderContainer).getVisibility());
        ListView list = act.listView;
        box(list, 1, R.id.checkbox).performClick();
        assertEquals(27f, counter(act), 0f);
        // Tapping a row's symbol area opens a dialog instead of toggling its box.
        list.getChildAt(2).findViewById(R.id.symbol_value_holder).performClick();
        assertFalse(box(list, 2, R.id.checkbox).isChecked());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Confirming the delete of row 2 drops it from the three rows; cancelling for row 0 keeps
        // both that remain.
        list.getChildAt(2).findViewById(R.id.edit_ic_delete).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(27f, counter(act), 0f);
        list.getChildAt(0).findViewById(R.id.edit_ic_delete).performClick();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, list.getAdapter().getCount());

        act.findViewById(R.id.addButton).performClick();
        ShadowActivity.IntentForResult add = shadowOf(act).getNextStartedActivityForResult();
        // Add starts the stock picker for result with request code 1336; pausing the editor saves
        // the two remaining stocks, with the newly checked NEM added to the home stocks after
        // ABX.TO.
        assertEquals(1336, add.requestCode);
        editor.pause();
        SharedPreferences saved = act.getSharedPreferences("addMininPreferences", 0);
        assertEquals("Barrick Gold Corp=ABX.TO\nNewmont Corp=NEM\n", saved.getString("savedSelectedNames", ""));
        assertEquals("ABX.TO@NEM@", saved.getString("savedHomeStocks", ""));

        AddMiningStocksAct adding = Robolectric.buildActivity(AddMiningStocksAct.class, add.intent).setup().get();
        assertTrue(Screens.waitFor(() -> adding.adapter != null && adding.adapter.getCount() == 10));
        adding.listView.performItemClick(null, 9, 9); // Wheaton Precious Metals, last by name
        // The picker's result is handed back with code 1122, and on resume the editor shows the
        // picked stock as its third row.
        shadowOf(act).receiveResult(add.intent, 1122, shadowOf(adding).getResultIntent());
        editor.resume();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("WPM.TO", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.symbolValue)).getText());
    }

    @Test
    public void indicesShowUnderThreeHeadersAndAreSavedOnLeaving() {
        ActivityController<EditIndicesTabAct> indices = Robolectric.buildActivity(EditIndicesTabAct.class).setup();
        ListView list = indices.get().findViewById(R.id.indices_list_view);
        List<String> headers = new ArrayList<>();
        int boxes = 0;
        // Rows without a cb check box are headers; their first text is collected and trimmed.
        for (int row = 0; row < list.getCount(); row++) {
            View view = list.getAdapter().getView(row, null, list);
            if (view.findViewById(R.id.cb) != null) boxes++;
            else headers.add(MiningStocksActTest.texts(view, new ArrayList<>()).get(0).trim());
        }
        assertEquals(13, boxes);
        String[] labels = indices.get().getResources().getStringArray(R.array.commodityNames);
        // The headers are the commodity names at indices 0, 8 and 14, in that order, with 13 check
        // rows among them.
        assertEquals(List.of(labels[0], labels[8], labels[14]), headers);

        // Scrolling to row 9 and idling lays that row out; the child index subtracts the first
        // visible position because getChildAt counts only laid-out rows. Checking it and pausing
        // saves XAU as true.
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) list.getChildAt(9 - list.getFirstVisiblePosition()).findViewById(R.id.cb)).performClick();
        indices.pause();
        assertTrue(indices.get().getApplicationContext().getSharedPreferences("IndicesPreferences", 0).getBoolean("XAU", false));
    }

    @Test
    public void configureOnFirstRunEditsBothTabsAndDoneShowsTheChoicesOnHome() {
        MiningStocksActTest.saveStocks("Barrick Gold Corp=ABX.TO\nNewmont Corp=NEM\n", "");
        // The configure button starts the editor for result, and the editor is built from that
        // same intent.
        ConfigHomeAct first = Robolectric.buildActivity(ConfigHomeAct.class).setup().get();
        first.findViewById(R.id.quickImageConfigure).performClick();
        ActivityController<EditAct> edit = Robolectric.buildActivity(EditAct.class,
                shadowOf(first).getNextStartedActivityForResult().intent).setup();
        EditAct act = edit.get();
        assertEquals(View.VISIBLE, act.addButton.getVisibility());
        EditMiningTabAct mining = (EditMiningTabAct) act.getLocalActivityManager().getCurrentActivity();
        // In this mode the tab's add container is gone and the editor's own add button is shown;
        // that button starts the picker with request code 786.
        assertEquals(View.GONE, mining.findViewById(R.id.addHolderContainer).getVisibility());
        box(mining.listView, 1, R.id.checkbox).performClick();
        act.addButton.performClick();
        assertEquals(786, ((ShadowActivity) Shadow.extract(act)).getNextStartedActivityForResult().requestCode);

        // Switching to the indices tab and idling hides the add button as INVISIBLE.
        act.getTabHost().setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, act.addButton.getVisibility());
        EditIndicesTabAct indices = (EditIndicesTabAct) act.getLocalActivityManager().getCurrentActivity();
        ListView list = indices.findViewById(R.id.indices_list_view);
        assertTrue(box(list, 1, R.id.cb).isChecked()); // the first-run choices: DJI and USDX
        box(list, 2, R.id.cb).performClick();
        act.findViewById(R.id.edit_done_button).performClick();
        // Done starts the home screen and finishes; the editor is torn down before home is built
        // from the intent it started.
        Intent home = ((ShadowActivity) Shadow.extract(act)).getNextStartedActivity();
        assertTrue(act.isFinishing());
        edit.pause().stop().destroy();

        HomeAct homeAct = Robolectric.buildActivity(HomeAct.class, home).setup().get();
        ExpandableListView homeList = homeAct.getLocalActivityManager().getCurrentActivity().findViewById(R.id.homeList);
        // Home fills its list asynchronously, so the test waits for the checked NEM; the unchecked
        // ABX.TO must be absent, and the indices include the two first-run defaults plus Nasdaq,
        // checked here.
        assertTrue(Screens.waitFor(() -> firstTexts(homeList).contains("NEM")));
        List<String> shown = firstTexts(homeList);
        assertTrue(shown.toString(), shown.containsAll(List.of("Dow Jones", "Nasdaq", "US Dollar Index")));
        assertFalse(shown.contains("ABX.TO"));
    }

    @Test
    public void theFirstRunIndicesTabShowsAndKeepsTheStoredChoices() {
        // Nasdaq was chosen in the first-run editor, whose tab is then created again (a turn of the device).
        SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("IndicesPreferences", 0);
        // From Android N on, preferences opened world-readable throw a SecurityException.
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 24;
        // The stored choices include IXIC, shown checked in row 2; pausing must keep it true.
        stored.edit().putBoolean("DJI", true).putBoolean("IXIC", true).putBoolean("USDX", true).commit();
        ActivityController<EditIndicesTabAct> indices = Robolectric.buildActivity(EditIndicesTabAct.class,
                new Intent().putExtra("isFromConfigHome", true)).setup();
        ListView list = indices.get().findViewById(R.id.indices_list_view);
        assertTrue(((CheckBox) list.getAdapter().getView(2, null, list).findViewById(R.id.cb)).isChecked());
        indices.pause();
        assertTrue(stored.getBoolean("IXIC", false));
    }

    /** The first text of each row of each group on the home list. */
    private static List<String> firstTexts(ExpandableListView list) {
        List<String> texts = new ArrayList<>();
        ExpandableListAdapter rows = list.getExpandableListAdapter();
        // A null adapter yields an empty list, so the wait in the home test keeps polling until
        // home has set one.
        if (rows != null) for (int g = 0; g < rows.getGroupCount(); g++)
            for (int c = 0; c < rows.getChildrenCount(g); c++)
                texts.add(MiningStocksActTest.texts(rows.getChildView(g, c, false, null, list), new ArrayList<>()).get(0));
        return texts;
    }
}
