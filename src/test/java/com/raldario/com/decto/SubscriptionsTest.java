/*
 * Drives the app under Robolectric against the in-process test server, and keeps its shared state
 * in server.store and in static fields (WebResponses, Lists). The first test seeds two accounts,
 * one subscription and a family link, then logs in. It walks from the drawer to the subscribe
 * screen and checks that an unknown code is refused without granting eligibility. It then opens My
 * subscriptions and checks the owned row and the associated family row. The second test calls the
 * plan reader directly and checks a name with a non-ASCII dash.
 */
package com.raldario.com.decto;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import StaticVariables.Lists;
import StaticVariables.WebResponses;

import WebServices.In.SubscriptionsReader;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A code is refused and its message shown; My subscriptions lists what the server holds for the account. */
public class SubscriptionsTest extends AppTestBase {

    @Test
    public void codeIsRefusedAndSubscriptionsAreListed() throws Exception {
        server.store.register("subscriber@example.com", "pwd123");
        server.store.register("family@example.com", "pwd456");
        // The code and both dates seeded here are the exact values the owned row must show later.
        server.store.addSubscription("subscriber@example.com", 1, "SUB-0001", "2026-01-01", "2027-01-01");
        // Links family@ as the additional user of subscriber@; this alone produces the associated
        // row, whose owner and additional emails are checked at the end.
        server.store.setAdditional("family@example.com", "subscriber@example.com");
        logIn("subscriber@example.com", "pwd123");
        MainActivity main = launchApp();
        // Empties the record of started activities, so what launching started cannot reach the
        // open() below; only the activity the drawer item starts is picked up.
        clearStarted();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.imgActivate));
        SubscribeActivity subscribe = open(SubscribeActivity.class);

        type(subscribe, R.id.txtSubscriptionCode, "ABCD-1234");
        click(subscribe, R.id.btnInsertCode);
        waitFor(() -> "This code is not valid".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, subscribe.findViewById(R.id.textview_actiavted).getVisibility());
        // An eligibilityMillis of 0 on the server shows that the refused code granted nothing.
        assertEquals(0, server.store.login("subscriber@example.com", "pwd123").getJSONObject("user").getLong("eligibilityMillis"));

        // The family's link lasts as long as the master's eligibility.
        server.store.setEligible("subscriber@example.com", new GregorianCalendar(2027, Calendar.JANUARY, 31, 12, 0).getTimeInMillis());
        click(subscribe, R.id.btnMySubscriptions);
        MySubscriptionsActivity mine = open(MySubscriptionsActivity.class);
        // The screen looks for the answer every 2 s of its clock: the answer comes first.
        long end = System.currentTimeMillis() + 15000;
        // Polls on the real clock in 20 ms steps for up to 15 s, and falls through on timeout
        // instead of failing; the row-count wait below then reports the miss.
        while (WebResponses.UserSubscriptionsResponse == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        LinearLayout rows = mine.findViewById(R.id.lnMySubscr), associated = mine.findViewById(R.id.lnAssociated);
        waitFor(() -> rows.getChildCount() == 1);
        // Name and price are not seeded by this test; they come from the server's own plan data.
        assertEquals("29.99€ - Sensors for a year", text(rows, R.id.txtSubscrName));
        assertEquals("2026-01-01", text(rows, R.id.txtBuyed));
        assertEquals("2027-01-01", text(rows, R.id.txtEndDate));
        assertEquals("SUB-0001", text(rows, R.id.txtSubscrCode));
        assertEquals(View.GONE, mine.findViewById(R.id.noMySubscr).getVisibility());
        assertEquals(1, associated.getChildCount());
        assertEquals("Breathalyser kit", text(associated, R.id.txtSubscrName));
        assertEquals("subscriber@example.com", text(associated, R.id.txtownerEmail));
        assertEquals("family@example.com", text(associated, R.id.txtAdditionalUserEmail));
        // The end date is 2027-01-31, taken from the master's eligibility set above (31 January
        // 2027, 12:00), not from the subscription's own 2027-01-01 end.
        assertEquals("2027-01-31", text(associated, R.id.txtEndDate));
    }

    /** The plans' names keep their letters beyond ASCII. */
    @Test
    public void planNamesKeepTheirLetters() {
        // Resets the static lists, so a size of exactly 3 can only come from this read.
        Lists.Init();
        new SubscriptionsReader().ReadFromServer();
        waitFor(() -> Lists.allSubscriptionses.size() == 3);
        // Index 1 is the family plan, whose name holds an en dash and not an ASCII hyphen.
        assertEquals("Family year – 2 users", Lists.allSubscriptionses.get(1).Name);
    }

    /**
     * findViewById searches the given view's descendants and returns the first match, so on a list
     * with one row it reads that row's field.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
