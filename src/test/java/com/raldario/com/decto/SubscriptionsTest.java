package com.raldario.com.decto;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.LinearLayout;

import StaticVariables.WebResponses;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J32: a code is refused and its message shown; My subscriptions lists what the server holds. */
public class SubscriptionsTest extends AppTestBase {

    @Test
    public void codeIsRefusedAndNoSubscriptionIsListed() throws Exception {
        server.store.register("subscriber@example.com", "pwd123");
        logIn("subscriber@example.com", "pwd123");
        MainActivity main = launchApp();
        clearStarted();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.imgActivate));
        SubscribeActivity subscribe = open(SubscribeActivity.class);

        type(subscribe, R.id.txtSubscriptionCode, "ABCD-1234");
        click(subscribe, R.id.btnInsertCode);
        waitFor(() -> "This code is not valid".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, subscribe.findViewById(R.id.textview_actiavted).getVisibility());
        assertEquals(0, server.store.login("subscriber@example.com", "pwd123").getJSONObject("user").getLong("eligibilityMillis"));

        click(subscribe, R.id.btnMySubscriptions);
        MySubscriptionsActivity mine = open(MySubscriptionsActivity.class);
        // The screen looks for the answer every 2 s of its clock: the answer comes first.
        long end = System.currentTimeMillis() + 15000;
        while (WebResponses.UserSubscriptionsResponse == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        waitFor(() -> mine.findViewById(R.id.noMySubscr).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.noAssociatedSubscr).getVisibility());
        assertEquals(0, ((LinearLayout) mine.findViewById(R.id.lnMySubscr)).getChildCount());
    }
}
