/*
 * Tests three groups of screens against the stub server: the feedback form, the about screen, and
 * the banners set by ConfigData. send clears earlier dialogs and field errors, fills the form,
 * taps send and waits for either an e-mail error or an alert that is not a progress dialog, so
 * each check sees only that send's outcome. After each test the server is started again in case a
 * test stopped it, and the ConfigData singleton is dropped so banner config does not carry into
 * later tests.
 */
package com.seltania.android.free.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.seltania.android.free.activities.utils.AdBannerView;
import com.seltania.android.free.activities.utils.config.BannerItem;
import com.seltania.android.free.activities.utils.config.ConfigData;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** Feedback to the stub server, the about screen, and config banners. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAboutBannerTest {

    @BeforeClass
    public static void startServer() {
        StubServers.ensureStarted();
    }

    @After
    public void serverBack() throws Exception {
        StubServers.ensureStarted();
        ConfigTest.forget();
    }

    @Test
    public void feedbackChecksItsFieldsAndReachesTheServer() throws Exception {
        ActivityController<FeedbackTabAct> controller = Robolectric.buildActivity(FeedbackTabAct.class).setup();
        FeedbackTabAct feedback = controller.get();
        send(feedback, "", "");
        // Empty fields give the empty-message alert; a malformed address sets an error on the
        // e-mail field and shows no alert.
        assertEquals(feedback.getString(R.string.message_is_empty), message(ShadowAlertDialog.getLatestAlertDialog()));
        send(feedback, "jane@example", "Charts please");
        assertEquals(feedback.getString(R.string.allow_report_content_ok), emailField(feedback).getError().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A hyphen in the local part and a longer top-level domain are accepted.
        send(feedback, "jo-ann@example.online", "Charts please");
        assertNull(emailField(feedback).getError());
        // Spinner position 3 is sent as topic 15, and the message reaches the server log
        // unchanged, mixed case and commas included.
        feedback.<Spinner>findViewById(R.id.subjectSpinner).setSelection(3);
        send(feedback, "jane.doe@example.com", "More charts, please, EMAIL me the NUMBER");
        // Only the last line of the log is checked, as it holds the newest request.
        List<String> log = Files.readAllLines(Path.of("target/stub-server/feedback.log"));
        assertTrue(log.get(log.size() - 1).endsWith("topic=15\temail=jane.doe@example.com\tmessage=More charts, please, EMAIL me the NUMBER"));
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(feedback.getString(R.string.feedback_sent), ((TextView) shadowOf(sent).getView()).getText().toString());
        // The neutral button of the sent dialog closes the form after a short delay.
        sent.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Screens.settle(200);
        assertTrue(feedback.isFinishing());

        // A draft typed and then destroyed with its activity comes back in a new instance, so it
        // is kept outside the activity.
        ActivityController<FeedbackTabAct> draft = Robolectric.buildActivity(FeedbackTabAct.class).setup();
        draft.get().<EditText>findViewById(R.id.messageTextField).setText("Half written");
        draft.pause().stop().destroy();
        FeedbackTabAct back = Robolectric.buildActivity(FeedbackTabAct.class).setup().get();
        assertEquals("Half written", back.<EditText>findViewById(R.id.messageTextField).getText().toString());
        // With the server stopped, sending gives the general error alert; an empty e-mail is
        // allowed in this case.
        StubServers.stop();
        send(back, "", "Half written");
        assertEquals(back.getString(R.string.errorMessage), message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void aboutShowsTheBuildOpensTheSiteAndOffersTheNumbers() {
        AboutSeltaniaAct about = Robolectric.buildActivity(AboutSeltaniaAct.class).setup().get();
        // The build label joins the version name and the version code.
        assertEquals("Build: #3.0(30)", about.<TextView>findViewById(R.id.textBuildInfo).getText().toString());
        about.findViewById(R.id.textVisitWebsite).performClick();
        Intent site = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        // The site link adds campaign query parameters to the site URL string resource.
        assertEquals(about.getString(R.string.seltania_mobile_web_url) + "?utm_source=Android&utm_medium=application",
                site.getDataString());

        about.findViewById(R.id.contactButton).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        // The toll-free and standard buttons each start a dialling intent; cancel dismisses the
        // contact dialog.
        call.findViewById(R.id.tollFreePhoneButton).performClick();
        assertEquals("tel:18005550100", shadowOf(about).getNextStartedActivity().getDataString());
        call.findViewById(R.id.stdPhoneButton).performClick();
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15145550100", dial.getDataString());
        call.findViewById(R.id.cancelButton).performClick();
        assertFalse(call.isShowing());
    }

    @Test
    public void webBannersShowTheirPageAndOpenLinksOutsideAdBannersUseTheAdView() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Fetches the config from the stub server so the market screen has banner data.
        ConfigTest.fetchConfig(context);

        // isMarket false opens the news variant, whose banner is a web page under the banners base
        // URL.
        MarketTabAct news = Robolectric.buildActivity(MarketTabAct.class, new Intent().putExtra("isMarket", false)).setup().get();
        assertTrue(Screens.waitFor(() -> news.currentBanner != null));
        AdBannerView banner = news.findViewById(R.id.webview);
        assertEquals(View.VISIBLE, banner.getVisibility());
        String page = shadowOf(banner.webView).getLastLoadedUrl();
        assertEquals("https://config.example/banners/news.html", page);
        WebViewClient client = shadowOf(banner.webView).getWebViewClient();
        // Loading the banner's own page starts nothing; a link to another page is handed to an
        // outside viewer with ACTION_VIEW instead of loading in the banner.
        client.onPageStarted(banner.webView, page, null);
        client.onPageFinished(banner.webView, page);
        assertEquals(null, shadowOf((Activity) news).getNextStartedActivity());
        client.shouldOverrideUrlLoading(banner.webView, "https://config.example/buy/gold.html");
        client.onPageStarted(banner.webView, shadowOf(banner.webView).getLastLoadedUrl(), null);
        Intent outside = shadowOf((Activity) news).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://config.example/buy/gold.html", outside.getDataString());

        // Adding an ad-type item under key 12:en makes the commentaries screen hide its web view
        // and show an ad view whose first child reads Ad plus the unit path.
        ConfigData.getInstance(context).getBannersData(context).getItems().put("12:en",
                new BannerItem("/1234/commentaries", true, "en", "12", "Commentaries", BannerItem.BannerType.smartBanner));
        NewsNewsAct comments = Robolectric.buildActivity(Commentaries.class, new Intent().putExtra("Type", 2)).setup().get();
        assertEquals(View.GONE, comments.findViewById(R.id.webView).getVisibility());
        TextView ad = (TextView) ((android.view.ViewGroup) comments.findViewById(R.id.adView)).getChildAt(0);
        assertEquals("Ad /1234/commentaries", ad.getText().toString());
        assertTrue(ad.isShown());
    }

    private static void send(FeedbackTabAct feedback, String email, String message) {
        // Resetting the shadow dialog list lets the wait below see only dialogs from this send.
        ShadowAlertDialog.reset();
        emailField(feedback).setError(null);
        emailField(feedback).setText(email);
        feedback.<EditText>findViewById(R.id.messageTextField).setText(message);
        feedback.findViewById(R.id.sendFeedbackButton).performClick();
        // Progress dialogs are ignored so the wait ends only on the final outcome; the wait's
        // result is not asserted, so callers check the outcome themselves.
        Screens.waitFor(() -> emailField(feedback).getError() != null
                || ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
    }

    private static EditText emailField(Activity feedback) {
        return feedback.findViewById(R.id.emailTextField);
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }
}
