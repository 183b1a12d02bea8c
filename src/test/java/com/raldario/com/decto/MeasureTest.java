package com.raldario.com.decto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import DB.T_MeasurementsHandler;
import DB.T_ReadingsHandler;

import GarteZo.DectoStatic;

import Models.MeasurementsDBRows.Point;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Measurements (the drawer item stays hidden): a list of rooms, a point, a live reading saved to it. */
public class MeasureTest extends EligibleUserBase {

    private static View firstRow(Activity activity, int scroll) {
        return ((ViewGroup) ((ViewGroup) activity.findViewById(scroll)).getChildAt(0)).getChildAt(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ViewGroup rows(Activity activity, int scroll) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(scroll)).getChildAt(0);
    }

    /**
     * The first row of a list opens the expected screen (brought up as open() does), whose label is
     * tapped, then back from the list that the label opened: the host shows that screen again,
     * returned here, unless it was closed (null).
     */
    private static <T extends Activity> T labelThenBack(Activity from, int scroll, Class<T> expected, int label) {
        clearStarted();
        firstRow(from, scroll).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(expected, next).setup();
        idleFor(100);
        click(screen.get(), label);
        screen.pause().stop();
        if (screen.get().isFinishing()) {
            screen.destroy();
            return null;
        }
        screen.restart().resume();
        return screen.get();
    }

    @Test
    public void liveReadingIsSavedToAPointOfANewRoom() throws Exception {
        MainActivity main = eligibleUserApp("measure@example.com");
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.imgMeasurements));
        MeasureActivity measure = open(MeasureActivity.class);

        click(measure, R.id.btnAddMeasurement);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnList2).performClick();
        assertEquals("Measurement1", text(firstRow(measure, R.id.scrollMeasurements), R.id.txtListMsrmntName));
        firstRow(measure, R.id.scrollMeasurements).performClick();
        MsrRoomsActivity rooms = open(MsrRoomsActivity.class);
        click(rooms, R.id.btnAddRoom);
        assertEquals("Room1", text(firstRow(rooms, R.id.scrollRooms), R.id.txtListRoomName));
        firstRow(rooms, R.id.scrollRooms).performClick();
        MsrRPointsActivity points = open(MsrRPointsActivity.class);
        click(points, R.id.btnAddPoint);
        assertEquals("Point1", text(firstRow(points, R.id.scrollPoints), R.id.txtListPointName));

        // A light sensor on a USB datatube: the host lists the device (else the dashboard drops
        // USB readings), and its line becomes a live reading.
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/1", 11317, 1, 0, 0, 0, "Decto", "Datatube", "1.0",
                new UsbConfiguration[0], "35A3665502B30D24", false, false, false, false, false).build(new IUsbSerialReader.Default());
        shadowOf((UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        usbSensor(LUMEN_LINE);

        click(points, R.id.btnSelectSensor);
        click(open(MainActivity.class), R.id.button_ready);
        MsrRPointsActivity selected = open(MsrRPointsActivity.class);
        waitFor(() -> DectoStatic.currentSensorSensorReading != null);
        firstRow(selected, R.id.scrollPoints).performClick();
        waitFor(() -> text(firstRow(selected, R.id.scrollPoints), R.id.txtReadingValue).equals("200.0lux"));
        click(selected, R.id.btnSaveReading);

        assertEquals("200.0lux", text(firstRow(selected, R.id.scrollPoints), R.id.txtReadingValue));
        T_MeasurementsHandler measurements = new T_MeasurementsHandler(selected);
        Point point = measurements.GetAllPoints(measurements.GetAllRooms(measurements.GetAllMeasurements().get(0).Id).get(0).Id).get(0);
        assertEquals("Point1", point.Name);
        assertEquals("2", new T_ReadingsHandler(selected).GetReadingDBRow(point.Reading_Id).SensorType);

        // A point renamed after its row was tapped keeps the new name when a reading is saved to it.
        firstRow(selected, R.id.scrollPoints).performClick();
        EditText name = firstRow(selected, R.id.scrollPoints).findViewById(R.id.txtListPointName);
        name.requestFocus();
        name.setText("Kitchen");
        click(selected, R.id.btnSaveReading);
        assertEquals("Kitchen", measurements.GetAllPoints(point.Room_Id).get(0).Name);

        // A label that clears the room or measurement its screen shows closes that screen, so back
        // from the list it opens finds none without its selection (adding a point, adding a room,
        // or just shown again).
        MsrRPointsActivity roomPoints = labelThenBack(rooms, R.id.scrollRooms, MsrRPointsActivity.class, R.id.txtMsrmntName);
        if (roomPoints != null) {
            click(roomPoints, R.id.btnAddPoint);
        }
        MsrRoomsActivity roomList = labelThenBack(measure, R.id.scrollMeasurements, MsrRoomsActivity.class, R.id.txtMeasurements);
        if (roomList != null) {
            click(roomList, R.id.btnAddRoom);
        }
        click(measure, R.id.btnAddMeasurement);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnList).performClick();
        labelThenBack(measure, R.id.scrollMeasurements, MsrRPointsActivity.class, R.id.txtMsrmntName);

        // Long clicks on rows A, B, then A again leave A alone selected and shown: delete takes A.
        View a = rows(measure, R.id.scrollMeasurements).getChildAt(0);
        View b = rows(measure, R.id.scrollMeasurements).getChildAt(1);
        String kept = text(b, R.id.txtListMsrmntName);
        a.performLongClick();
        b.performLongClick();
        a.performLongClick();
        click(measure, R.id.btnDelete);
        assertEquals(1, rows(measure, R.id.scrollMeasurements).getChildCount());
        assertEquals(kept, text(firstRow(measure, R.id.scrollMeasurements), R.id.txtListMsrmntName));

        // The rows rebuilt after a copy show no selection, and none is kept: delete removes nothing.
        firstRow(measure, R.id.scrollMeasurements).performLongClick();
        click(measure, R.id.btnCopyToNew);
        click(measure, R.id.btnDelete);
        assertEquals("No Rows Selected.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(measure, R.id.scrollMeasurements).getChildCount());
    }
}
