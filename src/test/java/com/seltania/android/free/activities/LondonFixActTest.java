/*
 * Tests the London fix screen by driving its date picker and Refresh button, then reading the
 * header, the message line and the rows. open() must run first in each test, because it sets act
 * and picker and waits for the fetch started at resume. refresh() and show() both end in
 * shownRows(), which flattens each row's visible label, value and change texts into one list. The
 * tests cover weekend dates, the picker's date range, a failed fetch, short or malformed replies,
 * and the back button after a notification.
 */
package com.seltania.android.free.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.seltania.android.free.activities.alerts.Constants;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LondonFixActTest {
    /**
     * Set by open() and read by every helper, so a test that skips open() fails with a
     * NullPointerException.
     */
    private LondonFixAct act;
    private DatePicker picker;

    @BeforeClass
    public static void server() {
        // Every test here fetches fix data, so the servers that StubServers runs must be up before
        // the first activity is built.
        StubServers.ensureStarted();
    }

    private void open(Intent intent) {
        // setup() runs create, start and resume, so the fetch that resume posts is already queued
        // when this returns.
        act = Robolectric.buildActivity(LondonFixAct.class, intent).setup().get();
        picker = act.findViewById(R.id.datePicker);
        ListView list = act.findViewById(R.id.londonFixLst);
        assertTrue(Screens.waitFor(() -> list.getAdapter() != null)); // the fetch that onResume posts for today
    }

    /** Picks the date, taps Refresh and waits for the header to show expected. */
    private List<String> refresh(int y, int m, int d, String expected) {
        picker.updateDate(y, m, d);
        act.findViewById(R.id.refreshButton).performClick();
        // The progress bar hides when the fetch finishes, so the header and rows read next belong
        // to the picked date and not to the previous one.
        assertTrue(Screens.waitFor(() -> !act.progressBar.isShown()));
        assertEquals(expected, text(R.id.dateText));
        return shownRows();
    }

    private List<String> shownRows() {
        List<String> rows = new ArrayList<>();
        ListView list = act.findViewById(R.id.londonFixLst);
        for (int i = 0; i < list.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, so rows the ListView has not
            // laid out are read too.
            android.view.View row = list.getAdapter().getView(i, null, list);
            for (int id : new int[]{R.id.labelTextView, R.id.valueTextView, R.id.changeTextView}) {
                TextView view = row.findViewById(id);
                // Only visible views count, so a row whose change view is hidden adds two texts
                // instead of three. For example, the fix time row adds only "Fix Time" and
                // "15.00".
                if (view.getVisibility() == TextView.VISIBLE) rows.add(view.getText().toString());
            }
        }
        return rows;
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheFixRowsOfTheDayPickedAndWeekendsAsFriday() {
        open(new Intent());
        // DatePicker months start at zero, so (2024, 2, 13) is 13 Mar 2024, a Wednesday.
        assertEquals(Arrays.asList("PM Fix", "2112.76", "7.43", "Fix Time", "15.00", "AM Fix", "2104.51", "-8.82",
                "Metal Spot", "2114.36", "8.58"), refresh(2024, 2, 13, "Wed, 13 Mar 2024"));
        assertEquals(act.getString(R.string.tabFull5), text(R.id.messageText));

        // 10 Mar 2024 is a Sunday. It must show Friday 8 Mar's header, rows and the Friday
        // message.
        List<String> friday = refresh(2024, 2, 8, "Fri, 8 Mar 2024");
        assertEquals(friday, refresh(2024, 2, 10, "Fri, 8 Mar 2024"));
        assertEquals(act.getString(R.string.tabFull5_fri), text(R.id.messageText));
        // Moving to a weekday first means the Saturday pick (9 Mar) has to load Friday again
        // rather than keep the screen left by the Sunday pick.
        refresh(2024, 2, 13, "Wed, 13 Mar 2024");
        assertEquals(friday, refresh(2024, 2, 9, "Fri, 8 Mar 2024"));
        assertEquals(act.getString(R.string.tabFull5_fri), text(R.id.messageText));
    }

    @Test
    public void everyPickAfterTodayOrBefore1968GoesBackToToday() {
        open(new Intent());
        Calendar today = Calendar.getInstance();
        // There are three out-of-range picks: 5 Jan next year, 7 Apr the year after, and 10 Mar
        // 1960.
        for (int[] pick : new int[][]{{today.get(Calendar.YEAR) + 1, 0, 5}, {today.get(Calendar.YEAR) + 2, 3, 7}, {1960, 2, 10}}) {
            // Each out-of-range pick starts from the same valid date, so each one is a real change
            // that the picker's listener sees.
            picker.updateDate(2024, 2, 13);
            picker.updateDate(pick[0], pick[1], pick[2]);
            assertEquals(Arrays.asList(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)),
                    Arrays.asList(picker.getYear(), picker.getMonth(), picker.getDayOfMonth()));
        }
    }

    @Test
    public void aFailedFetchShowsNoInformation() {
        open(new Intent());
        // The servers stop only after open(), so the first fetch succeeds and only the Refresh
        // fetch fails.
        StubServers.stop();
        try {
            assertEquals(Arrays.asList("PM Fix", "NA", "NA", "Fix Time", "NA", "AM Fix", "NA", "NA", "Metal Spot", "NA", "NA"),
                    refresh(2024, 2, 13, act.getString(R.string.noInfoDate)));
        } finally {
            // Restarting in finally keeps the servers up for later tests even when the assertion
            // fails.
            StubServers.start();
        }
    }

    /** Shows the reply as the fetch would and returns the rows' texts. */
    private List<String> show(String reply) {
        // The inner task is built with act as its outer instance, and showResult() runs on the
        // test thread, so a reply string reaches the rows without any network.
        act.new LondonFixDataTask(act).showResult(reply);
        return shownRows();
    }

    @Test
    public void shortOrSpacedRepliesShowTheirRows() {
        open(new Intent());
        // Reply lines read "index,label,value,change". A single PM Fix line fills only the first
        // row, and the rows no line mentions stay "NA".
        assertEquals(Arrays.asList("PM Fix", "2112.76", "7.43", "Fix Time", "NA", "AM Fix", "NA", "NA", "Metal Spot", "NA", "NA"),
                show("1,PM Fix,2112.76,7.43\n"));
        // An empty reply blanks the PM Fix value and change but leaves the other rows "NA".
        assertEquals(Arrays.asList("PM Fix", "", "", "Fix Time", "NA", "AM Fix", "NA", "NA", "Metal Spot", "NA", "NA"), show(""));
        // A line that has a label but no value still shows that label in the first row.
        assertEquals("PM Fix", show("1,PM Fix\n2,Fix Time,15.00\n").get(0));
        // Values are kept as given, trailing spaces included, so "NA " stays "NA " on the rows.
        assertEquals(Arrays.asList("PM Fix", "NA ", "NA", "Fix Time", "NA", "AM Fix", "NA ", "NA", "Metal Spot", "NA", "NA"),
                show("1,PM Fix,NA ,NA\n2,Fix Time,NA\n3,AM Fix,NA ,NA\n4,Metal Spot,NA,NA\n"));
        // After these replies the header shows the no-information text, not a date.
        assertEquals(act.getString(R.string.noInfoDate), text(R.id.dateText));
    }

    @Test
    public void backAfterANotificationOpensTheMarketsTab() {
        // The londonIndex extra marks the screen as opened from a notification, which changes what
        // back does.
        open(new Intent().putExtra("londonIndex", 601));
        act.findViewById(R.id.main_profile_back).performClick();

        // Back starts HomeAct and finishes this screen. It also leaves 4 in
        // Constants.lastSelection, and the new HomeAct opens on tab 1.
        Intent home = shadowOf(act).getNextStartedActivity();
        assertTrue(act.isFinishing());
        assertEquals(HomeAct.class.getName(), home.getComponent().getClassName());
        assertEquals(4, Constants.lastSelection);
        assertEquals(1, Robolectric.buildActivity(HomeAct.class, home).setup().get().getTabHost().getCurrentTab());
    }
}
