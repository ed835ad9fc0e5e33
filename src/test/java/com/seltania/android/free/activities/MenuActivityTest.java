package com.seltania.android.free.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    @Test
    public void toggleSelectionRefusesTheTwentyEighthHomeItem() {
        EditIndicesTabAct act = Robolectric.buildActivity(EditIndicesTabAct.class).create().get();
        act.getSharedPreferences("MySettingsPrefs", Context.MODE_PRIVATE).edit()
                .putFloat("totalSelectedCounter", 26f).commit();
        act.loadCounter();

        assertTrue(act.toggleSelection(true));
        assertFalse(act.toggleSelection(true));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(27f, act.getSharedPreferences("MySettingsPrefs", Context.MODE_PRIVATE)
                .getFloat("totalSelectedCounter", 0f), 0f);

        act.toggleSelection(false);
        assertTrue(act.toggleSelection(true));
    }
}
