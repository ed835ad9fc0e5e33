package com.seltania.android.free.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a tap on its icon would, against the stub server: the application class, the
 * launcher activity, its splash, and the screen it lands on; then taps the first-run "get" button
 * and launches again. Each screen's activity and visible texts are printed and drawn into
 * target/launch-N.png. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    /**
     * Counts shown screens, so the printed "Screen N" header and target/launch-N.png always share
     * a number.
     */
    private int screens;
    private ActivityController<? extends Activity> current;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServers.ensureStarted();
    }

    @Test
    public void start() throws Exception {
        Activity screen = show(launchFromIcon());
        View get = screen.findViewById(R.id.quickImageGetSeltania);
        // The button is only on the first-run screen; without it the run ends after the first
        // launch.
        if (get != null) {
            get.performClick();
            show(follow(screen));
            show(launchFromIcon());
        }
    }

    private Activity launchFromIcon() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.seltania.android.free.activities", FlashAct.class.getName());
        // setup() takes the activity through create, start and resume, as a real launch would.
        current = Robolectric.buildActivity(FlashAct.class, intent).setup();
        // The splash is captured before it hands over to the next screen.
        show(current.get());
        return follow(current.get());
    }

    /**
     * Lets the screen's timers and fetches run, then opens the activity it started, if any, and
     * ends the screen if it finished itself.
     */
    private Activity follow(Activity from) {
        Screens.settle(4000);
        // Kept before current is overwritten, so the old screen can still be torn down below.
        ActivityController<? extends Activity> previous = current;
        ActivityController<? extends Activity> next = Screens.next(from);
        if (next == null) {
            return from;
        }
        current = next;
        // A screen that did not finish itself stays alive underneath, as in a back stack.
        if (from.isFinishing()) {
            previous.pause().stop().destroy();
        }
        Screens.settle(4000);
        return current.get();
    }

    private Activity show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== Screen " + (++screens) + ": " + activity.getClass().getSimpleName());
        printTexts(root);
        // Before layout the decor view measures 0, and createBitmap rejects a 0 width or height,
        // so 480 x 800 is used instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or this throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/launch-" + screens + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return activity;
    }

    private static void printTexts(View view) {
        // A hidden view skips its whole subtree, so only visible text is printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof WebView && ((WebView) view).getUrl() != null) {
            System.out.println("  [page " + ((WebView) view).getUrl() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
