package com.raldario.com.decto;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import Tools.Enums.UrlsList;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.RuntimeEnvironment;

/** What the readings list, calendar and breathalyser-extras tests share. */
abstract class HistoryTestBase extends EligibleUserBase {

    /** The host's GPS provider on, with a last known place and the permission granted. */
    static void devicePlace(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        Location place = new Location(LocationManager.GPS_PROVIDER);
        place.setLatitude(lat);
        place.setLongitude(lng);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, place);
    }

    /** A photo the camera took, in the app's files: its path. */
    static String photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** A step with the server out of reach: nothing listens where the app is pointed. */
    static void serverUnreachable(Runnable step) {
        String api = UrlsList.DectoAPIUrl;
        UrlsList.DectoAPIUrl = "https://127.0.0.1:1/";
        try {
            step.run();
        } finally {
            UrlsList.DectoAPIUrl = api;
        }
    }

    /** The map stand-in of the screen's map fragment. */
    static GoogleMap map(FragmentActivity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        return map[0];
    }
}
