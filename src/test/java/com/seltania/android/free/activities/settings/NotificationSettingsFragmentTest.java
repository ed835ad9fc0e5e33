/*
 * Tests the notification settings screen under Robolectric. The category and type spinners must
 * update UpdateNotificationConfig and restart NotificationViewService, and the preview must wait
 * for the service's price and chart. The tests also cover the icon radio buttons with their
 * confirmation dialogs, the warning on leaving with no icon, and mining stocks surviving a save
 * and reload. The stub servers start once for the class, and the config singleton is reset before
 * each test. open() stores the activity controller in screen, which the tests use for lifecycle
 * steps and view lookups.
 */
package com.seltania.android.free.activities.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.seltania.android.free.activities.R;
import com.seltania.android.free.activities.Screens;
import com.seltania.android.free.activities.StubServers;
import com.seltania.android.free.activities.notifications.NotificationViewService;
import com.seltania.android.free.activities.notifications.UpdateNotificationConfig;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** The notification settings screen (SettingsActivity index 1). */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until open() runs, and each test that reads it calls open() first.
     */
    private ActivityController<SettingsActivity> screen;

    @BeforeClass
    public static void server() {
        StubServers.ensureStarted();
    }

    /** Starts from the config's defaults, loaded as the app does: its singleton outlives a test. */
    @Before
    public void resetConfig() throws Exception {
        Field config = UpdateNotificationConfig.class.getDeclaredField("instance");
        config.setAccessible(true);
        // Field.set with a null receiver writes a static field; clearing it makes the
        // getInstance() below build a new config, which is then loaded from the application's
        // stored settings.
        config.set(null, null);
        UpdateNotificationConfig.getInstance().loadSettings(RuntimeEnvironment.getApplication());
    }

    /** Clicks a view bound by ButterKnife, whose debouncing waits for the looper before the next click. */
    static void click(View view) {
        view.performClick();
        Screens.settle(100);
    }

    private NotificationSettingsFragment open() {
        // Built with no SETTINGS_INDEX extra, the activity is expected to show the notification
        // screen; the settle lets the fragment be added before the tag lookup, which gives null if
        // no fragment has that tag.
        screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        Screens.settle(300);
        return (NotificationSettingsFragment) screen.get().getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG");
    }

    private static Dialog answer(String title, int button) {
        // The latest dialog gets the click only after its title is checked, so a stale dialog left
        // from an earlier step fails here instead.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString().contains(title));
        dialog.findViewById(button).performClick();
        return dialog;
    }

    @Test
    public void choicesRestartTheServiceThePreviewShowsItsQuoteAndDoneSaves() {
        NotificationSettingsFragment fragment = open();
        // Back from the feedback link: the same view keeps following the service.
        click(screen.get().findViewById(R.id.settings_feedback));
        // Stopping and restarting the activity here is the return from the feedback screen, before
        // any choice is made.
        screen.pause().stop().restart().start().resume();
        // The selection is made without animation and followed by a settle, so the spinner's
        // listener has run before the config is checked.
        fragment.spinnerCategory.setSelection(4, false);
        Screens.settle(100);
        fragment.spinnerType.setSelection(9, false);
        Screens.settle(100);
        UpdateNotificationConfig config = UpdateNotificationConfig.getInstance();
        assertEquals(4, config.getCategory());
        assertEquals(9, config.getType());
        assertEquals(View.VISIBLE, fragment.mProgressLayout.getVisibility());
        // All started-service intents are drained and only the last is kept, since each spinner
        // change can start the service; that last intent must carry both restart flags.
        Intent start = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            start = i;
        }
        assertTrue(start.getBooleanExtra("force_restart", false) && start.getBooleanExtra("from_commit", false));

        // That last intent is run through a real service instance, and the fragment is expected to
        // react by hiding its progress layout and showing a chart.
        Robolectric.buildService(NotificationViewService.class, start).create().startCommand(0, 1);
        assertTrue(Screens.waitFor(() -> fragment.mProgressLayout.getVisibility() == View.GONE
                && fragment.chartImage.getDrawable() != null));
        assertEquals(16.12, NotificationSettingsFragment.currentPriceValue.doubleValue(), 0.001);

        // Gold Volatility is below 100, so its last 2 integer digits are confirmed first.
        click(fragment.radioLast2int);
        // The confirmation dialog's title must contain the price just checked.
        answer("16.12", R.id.dialog_button_done);
        assertEquals(0, config.getSavedIconType(app));
        click(screen.get().findViewById(R.id.done_button));
        assertTrue(screen.get().isFinishing());
        // Paused before the read, and the type choice is expected in the NOTIFICATION_SETTINGS
        // file.
        screen.pause();
        assertEquals(9, app.getSharedPreferences("NOTIFICATION_SETTINGS", 0).getInt("spinnerType", 0));
    }

    @Test
    public void noIconIsConfirmedAndBackWarnsBeforeLeaving() {
        NotificationSettingsFragment fragment = open();
        click(fragment.radioNoIcon);
        answer(app.getString(R.string.ARE_YOU_SURE), R.id.dialog_button_done);
        assertEquals(2, UpdateNotificationConfig.getInstance().getIconType());
        // SharedPreferences names are case-sensitive, so this is a separate file from
        // NOTIFICATION_SETTINGS; the true default makes a missing key fail.
        assertFalse(app.getSharedPreferences("notifications_settings", 0).getBoolean("start_on_boot_complete", true));

        // Back with no icon chosen must not leave at once, and the activity finishes only after
        // the warning is confirmed.
        screen.get().onBackPressed();
        assertFalse(screen.get().isFinishing());
        answer(app.getString(R.string.WARNING), R.id.dialog_button_done);
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void undoInTheNoIconWarningBringsBackTheIcon() {
        NotificationSettingsFragment fragment = open();
        int iconType = UpdateNotificationConfig.getInstance().getIconType();
        click(fragment.radioNoIcon);
        answer(app.getString(R.string.ARE_YOU_SURE), R.id.dialog_button_done);
        click(screen.get().findViewById(R.id.done_button));
        // Cancel in the warning must undo the no-icon choice both in memory and in what
        // getSavedIconType reads, and must set the boot flag back to true; the false default makes
        // a missing key fail.
        answer(app.getString(R.string.WARNING), R.id.dialog_button_cancel);
        assertEquals(iconType, UpdateNotificationConfig.getInstance().getIconType());
        assertEquals(iconType, UpdateNotificationConfig.getInstance().getSavedIconType(app));
        assertTrue(app.getSharedPreferences("notifications_settings", 0).getBoolean("start_on_boot_complete", false));
    }

    @Test
    public void miningStocksWithTheDigitOneSurviveASaveAndReload() {
        UpdateNotificationConfig config = UpdateNotificationConfig.getInstance();
        // Each entry is a name and a symbol joined by a comma, and both contain the digit 1; the
        // arrays must match in order after the save and reload on the same instance.
        String[] stocks = { "Tier 1 Mining,TIER1.V", "Barrick Gold Corp,ABX.TO" };
        config.setMiningStocks(stocks);
        config.saveSettings(app);
        config.loadSettings(app);
        assertArrayEquals(stocks, config.getMiningStocks());
    }
}
