/*
 * Fetches firmware images from FwHost on two background threads and stores the bytes in the static
 * Firmwares fields. DownloadLatestFirmwareFiles starts one thread that downloads the five sensor
 * images one after another and one for the BLE image. It returns at once, so the fields fill in
 * later with no signal to the caller. A failed download stores null, replacing whatever the field
 * held.
 */
package Tools;

import StaticVariables.Firmwares;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class FirmwaresDownloader {

    /**
     * Read once at class load, and relative paths are appended directly, so a value set through
     * the property must end with a slash.
     */
    private static final String FwHost = System.getProperty("decto.api.url", "https://api.sensorvendor.example/");

    public void DownloadLatestFirmwareFiles() {
        if(SharedMethods.isNetworkAvailable()) {
            Thread sensorsThread = new Thread(getSensorFirmwareFilesFromFtp);
            sensorsThread.start();


            Thread btmateThread = new Thread(getDatatubeFirmwareFilesFromFtp);
            btmateThread.start();
        }
    }

    /**
     * URL parsing and reading are caught separately, but both end in null, so a download never
     * throws and one missing file does not stop the others in the same thread.
     */
    private byte[] DownloadSensorFW(String fwurl) {
        URL url;
        try {
            url = new URL(fwurl);
        } catch (Exception e) {
            Log.d("Error Download FW", e.getMessage());
            e.printStackTrace();
            return null;
        }

        try (InputStream is = url.openStream()) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            byte[] byteChunk = new byte[4096]; // Or whatever size you want to read in at a time.
            int n;

            // read returns -1 at end of stream, which ends the loop, and chunks are copied into a
            // growing in-memory buffer, so the whole file is held in memory.
            while ((n = is.read(byteChunk)) > 0) {
                baos.write(byteChunk, 0, n);
            }

            return baos.toByteArray();
        } catch (Exception e) {
            Log.d("Error Download FW", e.getMessage());
            e.printStackTrace();
        }

        return null;
    }


    private byte[] DownloadDatatubeFW(String fwurl) {
        try (InputStream is = new URL(fwurl).openStream()) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            byte[] byteChunk = new byte[4096]; // Or whatever size you want to read in at a time.
            int n;

            while ((n = is.read(byteChunk)) > 0) {
                baos.write(byteChunk, 0, n);
            }

            return baos.toByteArray();
        } catch (Exception e) {
            Log.d("Error Download FW", e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    private Runnable getSensorFirmwareFilesFromFtp = new Runnable() {
        @Override
        public void run() {


            // AIR
            Firmwares.AIR_FW = DownloadSensorFW(FwHost + "firmware/sensors/air/vendor_air.bin");

            // LUMEN
            Firmwares.LUMEN_FW = DownloadSensorFW(FwHost + "firmware/sensors/lumen/vendor_lumen.bin");

            // AIRQUALITY
            Firmwares.AIRQUALITY_FW = DownloadSensorFW(FwHost + "firmware/sensors/airquality/vendor_fresh.bin");

            // ALCO
            Firmwares.ALCO_FW = DownloadSensorFW(FwHost + "firmware/sensors/alco/vendor_alco.bin");

            // COLOR
            Firmwares.COLOR_FW = DownloadSensorFW(FwHost + "firmware/sensors/color/vendor_color.bin");
        }
    };

    private Runnable getDatatubeFirmwareFilesFromFtp = new Runnable() {
        @Override
        public void run() {

            Firmwares.BLE_FW = DownloadDatatubeFW(FwHost + "firmware/datatubes/bt/vendor_ble.bin");
        }
    };

}
