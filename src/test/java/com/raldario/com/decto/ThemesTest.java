package com.raldario.com.decto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import GarteZo.DectoStatic;

import Tools.Enums.UrlsList;

import WebServices.WebRequestBuilder;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ThemesTest extends AppTestBase {

    /** The profile's theme strip with its three themes from the server, once the points are shown. */
    private static RecyclerView themes(ProfileActivity profile, String points) {
        assertEquals(points, ((TextView) profile.findViewById(R.id.text_my_points)).getText().toString());
        RecyclerView themes = (RecyclerView) profile.findViewById(R.id.themes_recycle_view);
        waitFor(() -> themes.getChildCount() == 3);
        return themes;
    }

    private static void confirmBuying(ProfileActivity profile) {
        Steps.press(Steps.dialog(profile.getString(R.string.want_to_buy_theme)), DialogInterface.BUTTON_POSITIVE);
    }

    /** A theme bought with points is owned and can be chosen; one dearer than the points left is refused. */
    @Test
    public void buyAndChooseTheme() throws Exception {
        eligibleAccount("t@decto.test", "pw");
        long id = server.store.login("t@decto.test", "pw").getJSONObject("user").getLong("serverId");
        server.store.addScore(id, 120);
        logIn("t@decto.test", "pw");

        ProfileActivity bought = Steps.openProfile();
        themes(bought, "120").getChildAt(1).performClick();
        Steps.recreating(() -> {
            confirmBuying(bought);
            waitFor(bought::isDestroyed);
        });
        assertTrue(Steps.serverUser(id).toString().contains("wine"));
        assertEquals(20, Steps.serverUser(id).getLong("score"));

        ProfileActivity profile = Steps.openProfile();
        RecyclerView themes = themes(profile, "20");
        themes.getChildAt(1).performClick();
        idleFor(1500);
        assertEquals("wine", DectoStatic.Config.getSelectedTheme());
        assertFalse(profile.isDestroyed());

        themes.getChildAt(2).performClick();
        confirmBuying(profile);
        assertEquals(profile.getString(R.string.not_enough_points), ShadowToast.getTextOfLatestToast());
        assertFalse(Steps.serverUser(id).toString().contains("cocktail"));
    }

    /** A page asked for with data to send (as the backgrounds listing may be) gets the server's answer. */
    @Test
    public void pageAskedForWithDataIsAnswered() {
        assertNotNull(new WebRequestBuilder().GetResponseHtml(UrlsList.DectoAPIUrl, "{\"messageType\":\"app_get_conf_json\"}".getBytes()));
    }
}
