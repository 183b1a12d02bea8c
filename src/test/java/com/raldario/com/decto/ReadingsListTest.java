/*
 * Walks one air reading through the readings list: it is saved with a fixed device place and a
 * photo, waited for on the server, then shown, selected, sent by SMS, shared as a text file,
 * opened as a photo dialog and on the map. After one load with the server out of reach, the
 * network is dropped so the list comes from the local database, where sharing into a blocked
 * export folder starts nothing and the row is deleted.
 */
package com.raldario.com.decto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import DB.T_ReadingsHandler;

import Events.ReadingSaveEvents;

import Models.SensorReading;

import com.google.android.gms.maps.GoogleMap;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ReadingsListTest extends HistoryTestBase {

    /**
     * An air reading saved with its place and photo goes up through ReadingsSender; the list from
     * the drawer shows it from the server, sends it by SMS, shares it as a file, shows its photo
     * and map; offline, the list is the local one and its row is deleted.
     */
    @Test
    public void readingsFromServerThenLocalRowDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Fixes the device location, so the map and the SMS text can be checked against these
        // coordinates.
        devicePlace(59.437, 24.745);
        MainActivity main = eligibleUserApp("list@mail.example");
        startServices();
        SensorReading air = new SensorReading();
        // Type "1" is also the type whose local row count is checked at the end.
        air.Sensor_Type = "1";
        air.IsValidReading = true;
        air.Time_millis = String.valueOf(System.currentTimeMillis());
        air.TempCelsius = 21.5;
        air.HumidityPercent = 40.0;
        air.PressureMillibar = 1013.0;
        air.PhotoPath = photo("reading.jpg");
        new ReadingSaveEvents(main).SaveCurrentSensorReadingToDB(air);
        // The list screen reads from the server while online, so the reading must be there before
        // it opens.
        waitFor(() -> server.store.readingsCount("list@mail.example") == 1);

        drawer(main, R.id.imgList);
        ReadingsListActivity list = open(ReadingsListActivity.class);
        // Waiting for the count to read 1 also waits out the list's load, which ends after open
        // returns.
        waitFor(() -> text(list.findViewById(R.id.txtreadingsCount)).equals("1"));
        View row = ((LinearLayout) list.findViewById(R.id.listContainer)).getChildAt(0);
        String reading = text(row.findViewById(R.id.txtListReading));
        assertTrue(reading, reading.contains("40.0%"));

        click(list, R.id.imgSms);
        // With no row selected, SMS only shows a toast and starts no activity.
        assertEquals(list.getString(R.string.no_rows_selected), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        row.performClick();
        // Selecting the row also moves the screen's map: its camera is centred on the reading's
        // longitude and the newest marker is titled with the reading text.
        assertEquals("1", text(list.findViewById(R.id.selectedRowsCount)));
        GoogleMap map = map(list);
        assertEquals(24.745, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(reading, map.getMarkers().get(map.getMarkers().size() - 1).getTitle());

        click(list, R.id.imgSms);
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("sms:"), sms.getData());
        // The SMS body holds both the reading text and the latitude given to devicePlace.
        assertTrue(sms.getStringExtra("sms_body").contains("Reading: " + reading));
        assertTrue(sms.getStringExtra("sms_body").contains("loc:59.437"));

        click(list, R.id.imgShare);
        // Sharing starts a chooser whose wrapped send intent carries the export file as its
        // stream; the file is read from disk to check its text.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(new String(Files.readAllBytes(shared.toPath())).contains("Reading: " + reading));

        // The camera icon shows because this reading has a photo, and tapping it opens a dialog.
        assertEquals(View.VISIBLE, row.findViewById(R.id.txtListimgCamera).getVisibility());
        row.findViewById(R.id.txtListimgCamera).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        row.findViewById(R.id.txtListimgLocation).performClick();
        // The location icon opens MapsActivity centred on the reading's latitude, with its first
        // marker titled with the reading.
        GoogleMap place = map(open(MapsActivity.class));
        assertEquals(59.437, place.getCameraPosition().target.latitude, 1e-9);
        assertEquals(reading, place.getMarkers().get(0).getTitle());

        // The server out of reach: the spinner goes and the list can load again.
        serverUnreachable(() -> {
            drawer(main, R.id.imgList);
            ReadingsListActivity failed = open(ReadingsListActivity.class);
            // Loading counts as finished only when the spinner is hidden and the static
            // loadingData flag is cleared; a flag left set would block later loads.
            waitFor(() -> failed.findViewById(R.id.progress_readings_loader).getVisibility() == View.INVISIBLE && !ReadingsListActivity.loadingData);
        });

        // Offline the list is the local database's, whose rows can be deleted.
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network the app reads the local database, which still holds the one
        // reading.
        drawer(main, R.id.imgList);
        ReadingsListActivity local = open(ReadingsListActivity.class);
        assertEquals("1", text(local.findViewById(R.id.txtreadingsCount)));
        ((LinearLayout) local.findViewById(R.id.listContainer)).getChildAt(0).performClick();
        // The export folder can't be made: sharing does nothing.
        File documents = shared.getParentFile();
        // Replaces the export folder with a plain file of the same name, so the app cannot create
        // the folder when it shares.
        assertTrue(shared.delete() && documents.delete() && documents.createNewFile());
        click(local, R.id.imgShare);
        assertNull(shadowOf(app).getNextStartedActivity());
        click(local, R.id.imgDelete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting the only row leaves the empty-list message in the reading view and no rows of
        // type 1 in the database.
        waitFor(() -> text(local.findViewById(R.id.txtListReading)).equals(local.getString(R.string.no_local_readings)));
        assertEquals(0, new T_ReadingsHandler(app).GetReadingsOrderbyDateDescCount("1"));
    }
}
