package com.raldario.com.decto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;


import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import DB.T_ReadingsHandler;

import Models.ReadingDBRow;

public class UploadTest extends EligibleUserBase {

    /** A live lumen reading is saved by itself within a minute, uploaded and held by the server; the statistics queued at the start and at the USB connection reach the server. */
    @Test
    public void readingSavedUploadedAndStatisticsSent() throws Exception {
        MainActivity main = eligibleUserApp("upload@decto.test");
        startServices();
        plugLightSensor(main);
        T_ReadingsHandler readings = new T_ReadingsHandler(RuntimeEnvironment.getApplication());
        // The app saves a live reading once a minute.
        waitFor(90000, () -> readings.GetReadingsOrderbyDateDescCount("2") > 0);
        List<ReadingDBRow> saved = readings.GetReadingsOrderbyDateDesc("2", 1, 10);
        assertEquals("200.0", saved.get(0).ReadingValue);
        assertEquals(LUMEN_SERIAL, saved.get(0).SensorSerial);

        waitFor(() -> server.store.readingsCount("upload@decto.test") > 0);
        JSONObject held = server.store.readings(serverId("upload@decto.test"), 0, Long.MAX_VALUE, "2", 0, 1).getJSONArray("readings").getJSONObject(0);
        assertEquals("200.0", held.getString("reading_value"));
        assertEquals(saved.get(0).Time_Millis, held.getLong("reading_time"));
        waitFor(() -> readings.GetAllReadingsNotUploaded().isEmpty());
        assertEquals(1, readings.GetReadingsOrderbyDateDesc("2", 1, 10).get(0).UploadedTocloud);

        waitFor(() -> server.store.statisticEvents().containsAll(Arrays.asList("AppOpened", "SensorConnectedUSB")));
    }
}
