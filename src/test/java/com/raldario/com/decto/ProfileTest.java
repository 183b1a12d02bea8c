/*
 * Drives the profile screen of an eligible, logged-in user from the drawer's header, fills in
 * every field, and checks that leaving by the home button sends the profile to the server and that
 * reopening the screen shows the same values. It then picks the camera avatar three times, handing
 * back a null result, a gallery uri and an empty intent, and checks the image path the server ends
 * up with each time. pickAvatar and text are small lookups on the open ProfileActivity.
 */
package com.raldario.com.decto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;

public class ProfileTest extends AppTestBase {

    /** The avatar strip's choice showing this drawable: a bundled avatar, or the camera for camera and gallery. */
    private static void pickAvatar(ProfileActivity profile, int drawable) {
        // Opens the avatar strip first; the loop keeps the last child whose background was built
        // from the given drawable, and with no match the click throws NullPointerException.
        click(profile, R.id.btnAvatar);
        LinearLayout avatars = (LinearLayout) profile.findViewById(R.id.lnavatars);
        View pick = null;
        for (int i = 0; i < avatars.getChildCount(); i++) {
            if (shadowOf(avatars.getChildAt(i).getBackground()).getCreatedFromResId() == drawable) pick = avatars.getChildAt(i);
        }
        pick.performClick();
    }

    private static String text(ProfileActivity profile, int id) {
        return ((EditText) profile.findViewById(id)).getText().toString();
    }

    /** Name, avatar, sex, age, height and weight are kept on the device and held by the server. */
    @Test
    public void profileKeptAndSent() throws Exception {
        eligibleAccount("p@decto.test", "pw");
        logIn("p@decto.test", "pw");
        // The server id is read once here and used for every later server lookup in the test.
        long id = Tools.DUserManager.LoggedInUser.Server_Id;

        ProfileActivity profile = Steps.openProfile();
        type(profile, R.id.txtName, "Mari");
        pickAvatar(profile, R.drawable.avatar_owl);
        click(profile, R.id.img_male);
        type(profile, R.id.txtAge, "30");
        type(profile, R.id.txtLength, "180");
        type(profile, R.id.txtWeight, "75");
        // Leaving by the up button is what sends the profile; the name is waited for because it
        // reaches the server some time after the click.
        shadowOf(profile).clickMenuItem(android.R.id.home);
        waitFor(() -> Steps.serverUser(id).optString("name").equals("Mari"));
        assertEquals(R.drawable.avatar_owl, Steps.serverUser(id).getInt("avatarRid"));

        profile = Steps.openProfile();
        assertEquals("Mari", text(profile, R.id.txtName));
        assertEquals("30", text(profile, R.id.txtAge));
        assertEquals("180", text(profile, R.id.txtLength));
        assertEquals("75", text(profile, R.id.txtWeight));
        // The male choice is shown as selected by the chosen drawable on its image.
        assertEquals(R.drawable.male_chosen_200x200, shadowOf(((ImageView) profile.findViewById(R.id.img_male)).getDrawable()).getCreatedFromResId());

        // camera: the host hands back no data, the photo is in the file the app named
        pickAvatar(profile, R.drawable.camera);
        Intent chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
        // A null data intent stands for a camera capture, so the path the server gets must be a
        // .jpg file the app named.
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, null);
        shadowOf(profile).clickMenuItem(android.R.id.home);
        waitFor(() -> Steps.serverUser(id).optString("avatarImgPath").endsWith(".jpg"));

        // gallery: the host hands back the picked image
        profile = Steps.openProfile();
        pickAvatar(profile, R.drawable.camera);
        chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
        // A result carrying a content uri stands for a gallery pick, and that uri itself becomes
        // the avatar path.
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        shadowOf(profile).clickMenuItem(android.R.id.home);
        waitFor(() -> Steps.serverUser(id).optString("avatarImgPath").equals("content://media/external/images/media/7"));

        // camera: the host hands back an intent with neither action nor uri
        profile = Steps.openProfile();
        pickAvatar(profile, R.drawable.camera);
        chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        shadowOf(profile).clickMenuItem(android.R.id.home);
        waitFor(() -> Steps.serverUser(id).optString("avatarImgPath").endsWith(".jpg"));
    }
}
