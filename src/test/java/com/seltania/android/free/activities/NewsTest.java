/*
 * Tests the news tab, the news lists built on NewsNewsAct, the article and PDF screens they open,
 * and an article opened from a news alert. The list() helper builds a list screen with the Type
 * extra for its feed and waits for its adapter. row(), tap(), text() and color() find rows by
 * title among the rows the list has laid out. Some tests stop the servers or make activity starts
 * fail, so the @After method restarts the servers and turns activity checking back off.
 */
package com.seltania.android.free.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltania.android.free.activities.utils.messageReceiver;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

/** News tab, news lists, articles and PDFs, and an article from a news alert, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @BeforeClass
    public static void startServer() {
        StubServers.ensureStarted();
    }

    /**
     * Runs after every test, so a test that stopped the servers or turned on activity checking
     * does not affect the next one.
     */
    @After
    public void serverBack() {
        StubServers.ensureStarted();
        // With checkActivities(true), Robolectric makes startActivity throw when no activity
        // resolves the intent. Turning it off lets unresolved intents be recorded instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
    }

    @Test
    public void newsTabRowsOpenTheListsAndInDepthOutside() {
        HomeAct home = Robolectric.buildActivity(HomeAct.class).setup().get();
        // Gives HomeAct's start-up work one second to run before the news tab is chosen.
        Screens.settle(1000);
        home.getTabHost().setCurrentTab(2);
        Activity tab = home.getLocalActivityManager().getCurrentActivity();
        ListView rows = tab.findViewById(R.id.list);
        // A null entry marks the row that opens the in-depth page outside the app with
        // ACTION_VIEW, not a list screen.
        Class<?>[] lists = {NewsNewsAct.class, null, Commentaries.class, PressReleases.class};
        for (int row = 0; row < 4; row++) {
            // getChildAt needs rows that are laid out, so this relies on all four rows being on
            // screen.
            rows.performItemClick(rows.getChildAt(row), row, row);
            Intent started = shadowOf(tab).getNextStartedActivity();
            if (lists[row] == null) {
                assertEquals(Intent.ACTION_VIEW, started.getAction());
                assertEquals(tab.getString(R.string.InDepth_Url), started.getDataString());
            } else {
                assertEquals(lists[row].getName(), started.getComponent().getClassName());
                // The Type extra equals the row index, which is the same number list() passes for
                // each feed.
                assertEquals(row, started.getIntExtra("Type", -1));
            }
        }
    }

    @Test
    public void newsListShowsItsFeedRefreshesAndMarksReadRows() throws Exception {
        NewsNewsAct comments = list(Commentaries.class, 2).get();
        assertEquals("Commentaries", text(comments.getWindow().getDecorView(), R.id.newsType));
        // Group views are built directly from the adapter, so group titles can be checked without
        // expanding the list.
        assertEquals("Corner", text(comments.newsAdapter.getGroupView(1, true, null, null), R.id.groupTitleTextView));
        assertNotNull(row(comments, "Why gold holds above support"));

        ActivityController<? extends NewsNewsAct> controller = list(NewsNewsAct.class, 0);
        NewsNewsAct news = controller.get();
        assertEquals("Base Metals", text(news.newsAdapter.getGroupView(2, true, null, null), R.id.groupTitleTextView));
        View first = row(news, "Gold climbs as the dollar slips");
        assertEquals("Stub Wire", text(first, R.id.sourceTextView));
        // The feed item is one hour old. The shown date, parsed with the app's display format,
        // must be within two minutes of now minus 3,600,000 ms.
        assertEquals("1 hours ago", text(first, R.id.ageTextView));
        long shown = new SimpleDateFormat(news.getString(R.string.dateDisplayFormat))
                .parse(text(first, R.id.dateTextView)).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - 3600000L - shown) < 120000L);

        // The Refresh button hides while loading. The list counts as refreshed once the adapter
        // object is replaced, and the button then shows again.
        Object before = news.newsAdapter;
        news.findViewById(R.id.refreshButton).performClick();
        assertEquals(View.INVISIBLE, news.findViewById(R.id.refreshButton).getVisibility());
        assertTrue(Screens.waitFor(() -> news.newsAdapter != before));
        assertEquals(View.VISIBLE, news.findViewById(R.id.refreshButton).getVisibility());

        tap(news, "Gold climbs as the dollar slips");
        assertNotNull(shadowOf(news).getNextStartedActivity());
        // Read rows are recoloured on resume. After the pause and resume the opened article's
        // title is grey (#666666) and an unread title stays black.
        controller.pause().resume();
        Screens.settle(300);
        assertEquals(Color.parseColor("#666666"), color(news, "Gold climbs as the dollar slips"));
        assertEquals(Color.BLACK, color(news, "Gold miners lead the market higher"));
    }

    @Test
    public void newsListWithoutNetworkOrServerSaysSo() {
        NewsNewsAct news = list(NewsNewsAct.class, 0).get();
        NewsNewsAct press = list(PressReleases.class, 3).get();
        // Both lists are loaded before the servers stop, so only the refresh and the press release
        // download fail.
        StubServers.stop();
        // Clearing earlier dialogs lets waitFor see only the dialog this step raises.
        ShadowAlertDialog.reset();
        news.findViewById(R.id.refreshButton).performClick();
        assertTrue(Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertDialog(news.getString(R.string.no_internet_connection_error));
        assertEquals(View.VISIBLE, news.findViewById(R.id.refreshButton).getVisibility());

        ShadowAlertDialog.reset();
        // Opening a press release needs a download, which fails with the download-failed message.
        tap(press, "Barrick reports quarter results");
        assertTrue(Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertDialog(news.getString(R.string.download_failed_message));

        ConnectivityManager cm = (ConnectivityManager) news.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With every network marked disconnected, a new list screen shows the no-connection dialog
        // during setup, and its neutral button finishes the screen.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        NewsNewsAct offline = Robolectric.buildActivity(Commentaries.class, new Intent().putExtra("Type", 2)).setup().get();
        assertDialog(news.getString(R.string.no_connection_found));
        click(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(offline.isFinishing());
    }

    @Test
    public void itemsOpenInTheirWebViewAndPdfsInAViewer() throws Exception {
        // Each item gives the feed type, the row title and the WebViewAct subclass that must open.
        String[][] items = {{"0", "Gold climbs as the dollar slips", "NewsHeadlineWebView"},
                {"2", "Weekly outlook for precious metals", "CommentariesWebView"},
                {"3", "Alamos Gold announces dividend", "PressReleasesWebView"}};
        NewsNewsAct press = null;
        for (String[] item : items) {
            int type = Integer.parseInt(item[0]);
            NewsNewsAct news = list(type == 0 ? NewsNewsAct.class : type == 2 ? Commentaries.class : PressReleases.class, type).get();
            // The last list built is the press releases list, which is kept for the PDF steps
            // after the loop.
            press = news;
            tap(news, item[1]);
            ActivityController<? extends Activity> article = Screens.next(news);
            WebViewAct web = (WebViewAct) article.get();
            assertEquals(item[2], web.getClass().getSimpleName());
            String url = shadowOf(web.webView).getLastLoadedUrl();
            // The URL is built from the title, lower-cased with spaces turned into hyphens. For
            // example, "Gold climbs as the dollar slips" becomes
            // .../gold-climbs-as-the-dollar-slips.html.
            assertEquals("https://data.example/news/" + item[1].toLowerCase().replace(' ', '-') + ".html", url);
            // The progress dialog is static. It shows while the page loads and is set to null once
            // onPageFinished runs.
            assertTrue(WebViewAct.progressDialog.isShowing());
            shadowOf(web.webView).getWebViewClient().onPageFinished(web.webView, url);
            assertTrue(WebViewAct.progressDialog == null);
            // Volume up must not finish the article, and back must.
            for (int key : new int[] {KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_BACK}) {
                assertFalse(web.isFinishing());
                web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
                web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            }
            assertTrue(web.isFinishing());
            // Destroying each article keeps the next iteration from finding the previous one's
            // state.
            article.pause().stop().destroy();
        }

        NewsNewsAct list = press;
        // This press release is a PDF. It is downloaded to a file and offered through an
        // application/pdf view intent.
        tap(list, "Barrick reports quarter results");
        assertTrue(Screens.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null));
        Intent viewer = shadowOf(list).getNextStartedActivity();
        assertEquals("application/pdf", viewer.getType());
        // ISO-8859-1 maps each byte to one char, so the binary file can be searched as a string.
        String pdf = new String(Files.readAllBytes(new File(viewer.getData().getPath()).toPath()), "ISO-8859-1");
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("barrick-reports-quarter-results.pdf"));

        // With activity checking on, the PDF viewer cannot be resolved, so the app shows its
        // cannot-open dialog.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShadowAlertDialog.reset();
        tap(list, "Barrick reports quarter results");
        assertTrue(Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertDialog(list.getString(R.string.unable_to_openpdf_body));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        // The positive button sends the user to a market search for a PDF reader.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://search?q=pdf reader", shadowOf(list).getNextStartedActivity().getDataString());
    }

    @Test
    public void articleFromANewsAlertOpensInTheNewsTabAndBackRestoresTheTab() {
        Context context = RuntimeEnvironment.getApplication();
        Bundle push = new Bundle();
        push.putString("pdType", "NEWS");
        push.putString("type", "int");
        push.putString("symbol", "Commentaries");
        push.putString("url", "https://data.example/news/why-gold-holds-above-support.html");
        push.putString("text", "Why gold holds above support");
        push.putString("title", "Commentary");
        // Delivers a news alert bundle the way the app's receiver gets it. The receiver posts a
        // notification whose content intent holds a stack of intents.
        new messageReceiver().onReceive(context,
                new Intent("com.seltania.android.free.activities.DISPLAY_MESSAGE").putExtra("homescreen", push));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        Intent[] stack = shadowOf(shown.contentIntent).getSavedIntents();

        // The last saved intent is the one on top of the stack, which is what a tap opens.
        HomeAct home = Robolectric.buildActivity(HomeAct.class, stack[stack.length - 1]).setup().get();
        Screens.settle(1000);
        // The alert opens the news tab, tab 2, with a CommentariesWebView loading the alert's URL.
        assertEquals(2, home.getTabHost().getCurrentTab());
        WebViewAct article = (WebViewAct) home.getLocalActivityManager().getCurrentActivity();
        assertTrue(article instanceof CommentariesWebView);
        assertEquals(push.getString("url"), shadowOf(article.webView).getLastLoadedUrl());

        // Back on this HomeAct starts a new HomeAct with the back extra. That HomeAct lands on the
        // news tab showing NewsTabAct, not the article.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = shadowOf((Activity) home).getNextStartedActivity();
        assertTrue(back.getBooleanExtra("back", false));
        HomeAct again = Robolectric.buildActivity(HomeAct.class, back).setup().get();
        Screens.settle(1000);
        assertEquals(2, again.getTabHost().getCurrentTab());
        assertTrue(again.getLocalActivityManager().getCurrentActivity() instanceof NewsTabAct);
    }

    private static ActivityController<? extends NewsNewsAct> list(Class<? extends NewsNewsAct> type, int newsType) {
        ActivityController<? extends NewsNewsAct> controller =
                Robolectric.buildActivity(type, new Intent().putExtra("Type", newsType)).setup();
        // The adapter is set when the feed arrives. The short settle after it lets the rows be
        // laid out before they are searched.
        assertTrue(Screens.waitFor(() -> controller.get().newsAdapter != null));
        Screens.settle(300);
        return controller;
    }

    /** The visible row of the list with that title, or null. */
    private static View row(Activity news, String title) {
        ExpandableListView list = news.findViewById(R.id.expandListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(text(list.getChildAt(i), R.id.titleTextView))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void tap(Activity news, String title) {
        ExpandableListView list = news.findViewById(R.id.expandListView);
        int position = list.getPositionForView(row(news, title));
        list.performItemClick(row(news, title), position, list.getItemIdAtPosition(position));
    }

    private static String text(View holder, int id) {
        View view = holder.findViewById(id);
        // Returns null when the id is missing or the view is not a TextView.
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    private static int color(Activity news, String title) {
        return row(news, title).<TextView>findViewById(R.id.titleTextView).getCurrentTextColor();
    }

    private static void assertDialog(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // The settle lets the work the button posts run before the caller checks its result.
        Screens.settle(200);
    }
}
