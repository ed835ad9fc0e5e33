/*
 * Drives SettingsActivity under Robolectric, first on its general screen and then on its default
 * screen, and checks what the user sees, what is saved and where the Done button and the feedback
 * link lead. The first test moves the refresh bar and clicks the history, colour-scheme and
 * auto-update controls, then leaves through Done. It then reads the stored preferences and runs
 * NotificationViewService to see which notification icon results. The second test follows the
 * feedback link into FeedbackTabAct.
 */
package com.seltania.android.free.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.seltania.android.free.R;
import com.seltania.android.free.activities.FeedbackTabAct;
import com.seltania.android.free.activities.HomeAct;
import com.seltania.android.free.activities.Screens;
import com.seltania.android.free.activities.StubServers;
import com.seltania.android.free.activities.notifications.NotificationViewService;
import com.seltania.android.free.activities.utils.CommonData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The general settings screen (SettingsActivity index 3) and the settings feedback link. */
@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // A throwaway instance of the other test class runs its reset, which nulls the static
        // config singleton and reloads it from the application, so a config changed by an earlier
        // test does not carry into these checks.
        new NotificationSettingsFragmentTest().resetConfig();
    }

    @Test
    public void choicesAreSavedAndFollowedAndDoneReturnsHome() {
        // From Android N on, preferences opened world-readable throw a SecurityException.
        app.getApplicationInfo().targetSdkVersion = 24;
        // setup() takes the activity through create, start and resume, so the views looked up
        // below exist and their listeners are attached.
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class).putExtra("SETTINGS_INDEX", 3)).setup();
        SettingsActivity activity = screen.get();
        TextView label = activity.findViewById(R.id.textView3);
        SeekBar rate = activity.findViewById(R.id.seekBar1);
        // The label is compared exactly after each move: position 119 must read 2 minutes 30
        // seconds and 540 must read 10 minutes with a trailing space.
        rate.setProgress(119);
        assertEquals("2 minutes 30 seconds", label.getText().toString());
        rate.setProgress(540);
        assertEquals("10 minutes ", label.getText().toString());
        activity.findViewById(R.id.perfHistory).performClick();
        activity.findViewById(R.id.greenRedScheme).performClick();
        // Turning auto update off replaces the interval text with the manual string, and the
        // notification icon checked at the end also depends on this click.
        activity.findViewById(R.id.togglebutton).performClick();
        assertEquals(activity.getString(R.string.manual), label.getText().toString());

        // The helper settles the looper after the click, so the started activity and the finishing
        // flag are in place before they are checked.
        NotificationSettingsFragmentTest.click(activity.findViewById(R.id.done_button));
        assertEquals(HomeAct.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The activity is taken through pause, stop and destroy before the preferences are read,
        // so anything it writes on the way out is included.
        screen.pause().stop().destroy();
        SharedPreferences prefs = app.getSharedPreferences("MySettingsPrefs", 0);
        // Expects 600 stored for the bar's last position, 3 for the history choice and 2 for the
        // green-red scheme; the zero defaults make a missing key fail.
        assertEquals(150f + 450f, prefs.getFloat("refreshRate", 0), 0);
        assertEquals(3, prefs.getInt("timePref", 0));
        assertEquals(2, prefs.getInt("colorSchemeStyle", 0));
        // With the choices saved, a stamp of 10:15 is expected to come back five hours later as
        // 15:15 GMT.
        assertEquals("15:15 GMT", CommonData.formatTimestamp("2024-03-01 10:15:00", app));

        // Auto update off: the notification's icon shows no trend (set 3).
        StubServers.ensureStarted();
        // The service is created and given one start command directly, with flags 0 and start id
        // 1; the test then polls for notification 12345 rather than reading it at once.
        Robolectric.buildService(NotificationViewService.class).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Screens.waitFor(() -> shadowOf(manager).getNotification(12345) != null);
        Notification n = shadowOf(manager).getNotification(12345);
        assertEquals("_int_3_20", app.getResources().getResourceEntryName(n.icon));
    }

    @Test
    public void feedbackLinkOpensFeedbackOnTheSuggestionTopic() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        NotificationSettingsFragmentTest.click(activity.findViewById(R.id.settings_feedback));
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackTabAct.class.getName(), feedback.getComponent().getClassName());
        // The captured intent is replayed into a new FeedbackTabAct, so its extras alone decide
        // the subject spinner, which is expected at position 2.
        FeedbackTabAct topic = Robolectric.buildActivity(FeedbackTabAct.class, feedback).setup().get();
        assertEquals(2, ((Spinner) topic.findViewById(R.id.subjectSpinner)).getSelectedItemPosition());
    }
}
