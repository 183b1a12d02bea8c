package com.raldario.com.decto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import DB.T_MeasurementsHandler;
import DB.T_ReadingsHandler;

import GarteZo.DectoStatic;

import Models.MeasurementsDBRows.Point;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J31: measurements (the drawer item stays hidden): a list of rooms, a point, a live reading saved to it. */
public class MeasureTest extends EligibleUserBase {

    private static View firstRow(Activity activity, int scroll) {
        return ((ViewGroup) ((ViewGroup) activity.findViewById(scroll)).getChildAt(0)).getChildAt(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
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
    }
}
