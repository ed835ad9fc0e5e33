/*
 * Tests the cap on items chosen for the home screen. The count is a float, totalSelectedCounter,
 * in MySettingsPrefs. toggleSelection(true) raises it and returns false with an alert once 27 is
 * reached. The second test shows that the indices tab and the mining tab of EditAct share that one
 * count.
 */
package com.seltania.android.free.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    @Test
    public void toggleSelectionRefusesTheTwentyEighthHomeItem() {
        EditIndicesTabAct act = Robolectric.buildActivity(EditIndicesTabAct.class).create().get();
        // The counter is written before loadCounter(), because loadCounter() reads the stored
        // value into the activity.
        act.getSharedPreferences("MySettingsPrefs", Context.MODE_PRIVATE).edit()
                .putFloat("totalSelectedCounter", 26f).commit();
        act.loadCounter();

        // The count goes from 26 to 27, which is accepted. The next selection would be the 28th,
        // so it is refused, an alert shows, and the stored value stays 27.
        assertTrue(act.toggleSelection(true));
        assertFalse(act.toggleSelection(true));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(27f, act.getSharedPreferences("MySettingsPrefs", Context.MODE_PRIVATE)
                .getFloat("totalSelectedCounter", 0f), 0f);

        // Deselecting drops the count back to 26, so the next selection is accepted again.
        act.toggleSelection(false);
        assertTrue(act.toggleSelection(true));
    }

    /** Opens the editor's tab and returns the check box of one of its rows. */
    static CheckBox box(EditAct editor, int tab, int listId, int row, int boxId) {
        // Switching tabs makes that tab's activity the LocalActivityManager's current one, so the
        // list lookup searches the right tab.
        editor.getTabHost().setCurrentTab(tab);
        ListView list = (ListView) editor.getLocalActivityManager().getCurrentActivity().findViewById(listId);
        // The row is built fresh from the adapter with no convertView, so the box works even if
        // the list was never laid out.
        return (CheckBox) list.getAdapter().getView(row, null, list).findViewById(boxId);
    }

    @Test
    public void theCapCountsTheItemsOfBothEditorTabs() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The stored count starts at 26, and one mining stock is saved for the mining tab's list.
        ctx.getSharedPreferences("MySettingsPrefs", Context.MODE_PRIVATE).edit()
                .putFloat("totalSelectedCounter", 26f).commit();
        ctx.getSharedPreferences("addMininPreferences", Context.MODE_PRIVATE).edit()
                .putString("savedSelectedNames", "Newmont Corp=NEM\n").commit();
        EditAct editor = Robolectric.buildActivity(EditAct.class).setup().get();

        // Checking the third row on the indices tab takes the shared count to 27.
        CheckBox nasdaq = box(editor, 1, R.id.indices_list_view, 2, R.id.cb);
        nasdaq.performClick();
        assertTrue(nasdaq.isChecked());
        // The mining tab's click is refused against that same count: the box stays unchecked and
        // the alert shows.
        CheckBox newmont = box(editor, 0, R.id.edit_list_view, 0, R.id.checkbox);
        newmont.performClick();
        assertFalse(newmont.isChecked());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
