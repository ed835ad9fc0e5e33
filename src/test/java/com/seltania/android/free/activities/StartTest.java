/*
 * Drives the app from its launcher: launch() builds FlashAct, checks the year on the splash, lets
 * its delay pass and opens the screen it started through Screens.next; setup() also requires that
 * screen to be ConfigHomeAct and loads the four selection sets. Each test then clicks a setup
 * button and checks the first-run flag, the stored defaults and the screen that follows. The stub
 * server is started before the class and the AsyncTask pool is drained after each test, so no
 * fetch result from one test lands on the next test's looper.
 */
package com.seltania.android.free.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.seltania.android.free.activities.utils.CommonData;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

/** The splash and its way on, and the first-run setup screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServer() {
        // ensureStarted returns at once when another test class of this JVM already started the
        // server.
        StubServers.ensureStarted();
    }

    @After
    public void drain() {
        Screens.drain();
    }

    /** Starts the launcher activity, lets its one-second delay pass and returns the screen it started. */
    static ActivityController<? extends Activity> launch() {
        ActivityController<FlashAct> flash = Robolectric.buildActivity(FlashAct.class).setup();
        String copyright = ((TextView) flash.get().findViewById(R.id.splash_copywrite_text)).getText().toString();
        assertTrue(copyright.contains("© " + Calendar.getInstance().get(Calendar.YEAR)));
        // 1200 ms covers the one-second delay with 200 ms to spare, since the looper is run in
        // steps of 100 ms.
        Screens.settle(1200);
        assertTrue(flash.get().isFinishing());
        // Screens.next consumes the started intent and returns null if there is none; callers call
        // get() on the result directly.
        return Screens.next(flash.get());
    }

    /** A fresh process has nothing selected yet. */
    static ActivityController<? extends Activity> setup() {
        ActivityController<? extends Activity> next = launch();
        // With the first-run flag unset, the splash goes on to the setup screen rather than
        // HomeAct.
        assertTrue(next.get() instanceof ConfigHomeAct);
        CommonData.loadPreciousSelection(next.get());
        CommonData.loadBaseMetalSelection(next.get());
        CommonData.loadOilsSelected(next.get());
        CommonData.loadIndicesSelection(next.get());
        return next;
    }

    static boolean firstTime(Context ctx) {
        // The flag defaults to true, so a missing key counts as a first run.
        return ctx.getSharedPreferences("MySettingsPrefs", 0).getBoolean("isFirstTime", true);
    }

    @Test
    public void firstLaunchAppliesTheDefaultsAndLaterLaunchesGoHome() {
        Context ctx = RuntimeEnvironment.getApplication();
        // From Android N on, preferences opened world-readable throw a SecurityException.
        ctx.getApplicationInfo().targetSdkVersion = 24;
        ActivityController<? extends Activity> screen = setup();
        Activity setup = screen.get();
        setup.findViewById(R.id.quickImageGetSeltania).performClick();
        assertTrue(setup.isFinishing());
        // peek leaves the intent queued, so Screens.next below can still open HomeAct from it.
        assertEquals(HomeAct.class.getName(), shadowOf(setup).peekNextStartedActivity().getComponent().getClassName());
        screen.pause().stop().destroy();
        assertFalse(firstTime(ctx));

        SharedPreferences precious = ctx.getSharedPreferences("PreciousPreferences", 0);
        // Reading with a default of false means only a stored true passes; the NI and SPX checks
        // use a default of true, so only a stored false passes.
        for (String symbol : new String[] {"AU", "AG", "PT", "PD", "RH"}) {
            assertTrue(symbol, precious.getBoolean(symbol, false));
        }
        SharedPreferences base = ctx.getSharedPreferences("BaseMetalsPreferences", 0);
        assertTrue(base.getBoolean("CU", false));
        assertFalse(base.getBoolean("NI", true));
        assertTrue(ctx.getSharedPreferences("OilsPreferences", 0).getBoolean("Oils", false));
        SharedPreferences indices = ctx.getSharedPreferences("IndicesPreferences", 0);
        assertTrue(indices.getBoolean("DJI", false));
        assertTrue(indices.getBoolean("USDX", false));
        assertFalse(indices.getBoolean("SPX", true));

        assertTrue(Screens.next(setup).get() instanceof HomeAct);
        // A second launch in the same test sees the flag cleared and goes straight to HomeAct.
        assertTrue(launch().get() instanceof HomeAct);
    }

    @Test
    public void configureOpensTheEditorAndLeavingWithoutAChoiceKeepsTheSetup() {
        Context ctx = RuntimeEnvironment.getApplication();
        ActivityController<? extends Activity> first = launch();
        // Back leaves the setup without a choice, so the next launch shows it again.
        first.get().onBackPressed();
        first.pause().stop().destroy();
        // No choice was made, so the flag is still unset and setup() below reaches ConfigHomeAct
        // again.
        assertTrue(firstTime(ctx));

        ActivityController<? extends Activity> screen = setup();
        Activity setup = screen.get();
        setup.findViewById(R.id.quickImageConfigure).performClick();
        Intent editor = shadowOf(setup).peekNextStartedActivity();
        assertEquals(EditAct.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("isFromConfigHome", false));
        // The defaults are stored on the configure path too, before the editor opens.
        assertTrue(ctx.getSharedPreferences("IndicesPreferences", 0).getBoolean("USDX", false));
        screen.pause().stop().destroy();
        assertFalse(firstTime(ctx));
        // The editor intent was only peeked, so it is still queued here.
        assertTrue(Screens.next(setup).get() instanceof EditAct);
    }
}
