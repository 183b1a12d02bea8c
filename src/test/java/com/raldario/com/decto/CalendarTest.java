package com.raldario.com.decto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import Events.ReadingSaveEvents;

import Models.SensorReading;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.google.android.gms.maps.GoogleMap;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CalendarTest extends HistoryTestBase {

    /**
     * A sober result of the 1st just after midnight, a responsible and a party one of the 15th,
     * uploaded by the app: the calendar of the drawer counts one of each over the whole month and
     * marks the 15th; the tapped day lists its two, with the photo and map of the one that has them.
     */
    @Test
    public void monthFromServerReadingsAndTappedDay() throws Exception {
        devicePlace(48.857, 2.352);
        MainActivity main = eligibleUserApp("calendar@mail.example");
        startServices();
        Calendar first = Calendar.getInstance(), day = Calendar.getInstance();
        first.set(first.get(Calendar.YEAR), first.get(Calendar.MONTH), 1, 0, 0, 30);
        day.set(first.get(Calendar.YEAR), first.get(Calendar.MONTH), 15, 12, 0, 0);
        long[] time = {first.getTimeInMillis(), day.getTimeInMillis(), day.getTimeInMillis() + 60000};
        double[] bac = {0.0, 0.3, 3.5};
        for (int i = 0; i < bac.length; i++) {
            SensorReading alco = new SensorReading();
            alco.Sensor_Type = "3";
            alco.IsValidReading = true;
            alco.Time_millis = String.valueOf(time[i]);
            alco.CalculatedBACValue = bac[i];
            alco.PhotoPath = i == 2 ? photo("blow.jpg") : null;
            new ReadingSaveEvents(main).SaveCurrentSensorReadingToDB(alco);
        }
        waitFor(() -> server.store.readingsCount("calendar@mail.example") == 3);

        drawer(main, R.id.imgCalendar);
        CalendarActivity calendar = open(CalendarActivity.class);
        waitFor(() -> text(calendar.findViewById(R.id.text_party_days)).equals("1"));
        assertEquals("1", text(calendar.findViewById(R.id.text_responsible_days)));
        assertEquals("1", text(calendar.findViewById(R.id.text_sober_days)));
        CompactCalendarView month = calendar.findViewById(R.id.compactcalendar_view);
        assertEquals(2, month.getEvents(day.getTime()).size());

        tap(month, 15);
        LinearLayout list = calendar.findViewById(R.id.layout_list);
        assertEquals(2, list.getChildCount());
        View party = list.getChildAt(0);
        assertEquals("3.5‰", text(party.findViewById(R.id.txtListReading)));
        party.findViewById(R.id.txtListimgCamera).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        party.findViewById(R.id.txtListimgLocation).performClick();
        GoogleMap map = map(open(MapsActivity.class));
        assertEquals(48.857, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals("3.5‰", map.getMarkers().get(0).getTitle());

        // The server out of reach: the loading dialog goes.
        serverUnreachable(() -> {
            drawer(main, R.id.imgCalendar);
            open(CalendarActivity.class);
            waitFor(() -> ShadowDialog.getLatestDialog().getWindow().getDecorView().getVisibility() == View.GONE);
        });
    }

    /** A finger's tap on a day of the month shown, the weeks starting on Monday as the app sets. */
    private static void tap(CompactCalendarView month, int dayOfMonth) {
        Calendar first = Calendar.getInstance();
        first.setTime(month.getFirstDayOfCurrentMonth());
        int cell = dayOfMonth - 1 + (first.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7;
        int width = month.getWidth() / 7, height = month.getHeightPerDay();
        float x = width / 2f + (cell % 7) * width, y = height / 2f + (cell / 7 + 1) * height;
        long now = SystemClock.uptimeMillis();
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
