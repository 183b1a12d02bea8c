// Stand-in for the USB datatube (stubs/): a datatube with one sensor, plugged into the host and speaking its line protocol.
package decto.sensors;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

import org.robolectric.RuntimeEnvironment;

/**
 * Vendor id 11317, one interface with a bulk IN and a bulk OUT endpoint. Lines are ASCII ending in
 * LF: "SR" + sensor type (2 bytes) + serial (16 hex digits) + "," + data + ";" + checksum, numbers
 * as hex bytes, least significant first. While plugged and not updating, the datatube reports the
 * last values it was given every 250 ms; it answers "VG" with "VR" (its firmware version), "SG"
 * and the alcohol start click with a report, and takes a firmware image by "UI" (size), "UD"
 * (offset and 16 bytes), "UG" (status), "UA" (activate) and "UB" (reboot); "US" asks the host for
 * an offset, "UR" says the image is whole, "UE" tells an error. Tests use it with
 * {@code @Config(shadows = {UsbManagerShadow.class, UsbConnectionShadow.class})}.
 */
public class UsbDatatube {

    public static final int AIR = 1, LUMEN = 2, ALCO = 3;

    private static final int VENDOR_ID = 11317;
    private static final long REPORT_MILLIS = 250;
    private static final Map<String, UsbDatatube> PLUGGED = new ConcurrentHashMap<>();
    private static int devices;

    private final int sensorType;
    private final String serial;
    private final int firmwareVersion;
    private final UsbDevice device;
    private final ArrayDeque<String> answers = new ArrayDeque<>();
    private PendingIntent permissionAsked;
    private String values;
    private long pluggedAt, nextReport;
    private boolean quiet;
    private int alcoState, alcoTimeout, alcoAdc, alcoMaxAdc, alcoPromille100, alcoStarts;
    private byte[] image, firmwareImage;
    private int imageReceived, lostChunk = -1;

    /** serial: 16 hex digits; firmwareVersion: as the server writes it, e.g. 0x0102. */
    public UsbDatatube(int sensorType, String serial, int firmwareVersion) {
        this.sensorType = sensorType;
        this.serial = serial;
        this.firmwareVersion = firmwareVersion;
        UsbInterface data = new UsbInterface(0, 0, "Datatube", 10, 0, 0);
        data.setEndpoints(new Parcelable[] {new UsbEndpoint(0x81, 2, 64, 0), new UsbEndpoint(0x01, 2, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "Datatube", 0x80, 50);
        configuration.setInterfaces(new Parcelable[] {data});
        device = new UsbDevice.Builder("/dev/bus/usb/001/" + (++devices), VENDOR_ID, 1, 0, 0, 0, "Decto", "Datatube", "1.0",
                new UsbConfiguration[] {configuration}, serial, false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    /** Plugged in: the host lists the device (no permission yet) and broadcasts it. */
    public void attach() {
        synchronized (this) {
            pluggedAt = System.currentTimeMillis();
            quiet = false;
        }
        PLUGGED.put(device.getDeviceName(), this);
        shadowOf(manager()).addOrUpdateUsbDevice(device, false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    public void detach() {
        PLUGGED.remove(device.getDeviceName());
        shadowOf(manager()).removeUsbDevice(device);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    /** The user's OK in the host's permission dialog, which the app must have asked for. */
    public void allow() throws PendingIntent.CanceledException {
        PendingIntent asked;
        synchronized (this) {
            asked = permissionAsked;
            permissionAsked = null;
        }
        if (asked == null) {
            throw new IllegalStateException("the app asked for no permission");
        }
        shadowOf(manager()).addOrUpdateUsbDevice(device, true);
        granted(asked);
    }

    public synchronized void sendAir(double celsius, double humidityPercent, double millibar) {
        values = hex(Math.round(celsius * 100), 2) + hex(Math.round(humidityPercent * 100), 2) + hex(Math.round(millibar * 10), 2);
    }

    public synchronized void sendLumen(int lux) {
        values = hex(lux, 2);
    }

    /** state as the app's AlcoSensorState; timeout: warm-up or blow seconds left; promille: the BAC worked out. */
    public synchronized void sendAlco(int state, int timeout, int adc, double promille) {
        alcoState = state;
        alcoTimeout = timeout;
        alcoAdc = adc;
        alcoMaxAdc = Math.max(alcoMaxAdc, adc);
        alcoPromille100 = (int) Math.round(promille * 100);
        values = alcoValues();
    }

    /** How many times the app clicked the alcohol sensor's start. */
    public synchronized int alcoStarts() {
        return alcoStarts;
    }

    /** The "UD" chunk for this offset will be lost on the way, once; the datatube then asks for it again. */
    public synchronized void loseChunk(int offset) {
        lostChunk = offset;
    }

    /** The image that "UA" activated; null before. */
    public synchronized byte[] firmwareImage() {
        return firmwareImage;
    }

    static UsbDatatube plugged(String deviceName) {
        return PLUGGED.get(deviceName);
    }

    /** The host asked on the app's behalf: a granted device is answered at once, as the host does. */
    void permissionAsked(PendingIntent intent) throws PendingIntent.CanceledException {
        if (manager().hasPermission(device)) {
            granted(intent);
        } else {
            synchronized (this) {
                permissionAsked = intent;
            }
        }
    }

    /** A bulk IN transfer: the next answer or a due report, waiting up to the timeout; -1 when none came. */
    synchronized int read(byte[] buffer, int length, int timeout) {
        long end = System.currentTimeMillis() + timeout;
        String line;
        while ((line = nextLine()) == null) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return -1;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return -1;
            }
        }
        byte[] bytes = (line + "\n").getBytes(StandardCharsets.US_ASCII);
        int n = Math.min(length, bytes.length);
        System.arraycopy(bytes, 0, buffer, 0, n);
        return n;
    }

    /** A bulk OUT transfer: one command, with or without its LF. */
    synchronized int write(byte[] buffer, int length) {
        String command = new String(buffer, 0, length, StandardCharsets.US_ASCII).trim();
        String code = command.substring(0, 2);
        int comma = command.indexOf(',');
        if (code.equals("VG")) {
            answer("VR" + id() + "," + hex(firmwareVersion, 2));
        } else if (code.equals("SG") && values != null) {
            answers.add(report());
        } else if (code.equals("SR") && command.endsWith("1")) { // the start button pressed ("...00" lets it go)
            alcoStarts++;
            if (sensorType == ALCO && alcoState == 0) {
                alcoState = 1;
                values = alcoValues();
            }
        } else if (code.equals("UI")) {
            image = new byte[(int) lsb(command.substring(comma + 1))];
            imageReceived = 0;
            answer("US" + id() + "," + hex(0, 4));
        } else if (code.equals("UD") && image != null && command.startsWith("UD" + id() + ",")) {
            int offset = (int) lsb(command.substring(comma + 1, comma + 9));
            byte[] data = bytes(command.substring(comma + 9));
            if (offset == lostChunk) {
                lostChunk = -1;
            } else if (offset + data.length > image.length) {
                answer("UE" + id() + "," + hex(3, 4));
                image = null;
            } else if (offset > imageReceived) {
                answer("US" + id() + "," + hex(imageReceived, 4));
            } else {
                System.arraycopy(data, 0, image, offset, data.length);
                if (offset == imageReceived && data.length > 0) {
                    imageReceived += data.length;
                    if (imageReceived == image.length) {
                        answer("UR" + id() + "," + hex(imageReceived, 4));
                    }
                }
            }
        } else if (code.equals("UG") && image != null) {
            answer((imageReceived == image.length ? "UR" : "US") + id() + "," + hex(imageReceived, 4));
        } else if (code.equals("UA") && image != null && imageReceived == image.length) {
            firmwareImage = image;
            image = null;
        } else if (code.equals("UB")) {
            quiet = true;
            answers.clear();
        }
        return length;
    }

    private String nextLine() {
        if (!answers.isEmpty()) {
            return answers.poll();
        }
        long now = System.currentTimeMillis();
        if (values != null && !quiet && image == null && now >= nextReport) {
            nextReport = now + REPORT_MILLIS;
            return report();
        }
        return null;
    }

    private void answer(String body) {
        answers.add(checked(body));
        notifyAll();
    }

    /** Data: a status byte, the uptime in seconds, then the sensor's values. */
    private String report() {
        return checked("SR" + id() + ",00" + hex((System.currentTimeMillis() - pluggedAt) / 1000, 4) + values);
    }

    private String alcoValues() {
        return hex(alcoState, 1) + hex(1, 1) + hex(alcoTimeout, 1) + hex(alcoAdc, 2) + hex(alcoMaxAdc, 2) + hex(alcoPromille100, 2);
    }

    private static String checked(String body) {
        CRC32 crc = new CRC32();
        crc.update(body.getBytes(StandardCharsets.US_ASCII));
        return body + ";" + hex(crc.getValue(), 4);
    }

    private String id() {
        return hex(sensorType, 2) + serial;
    }

    private void granted(PendingIntent intent) throws PendingIntent.CanceledException {
        intent.send(RuntimeEnvironment.getApplication(), 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
    }

    private static UsbManager manager() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    /** value as count bytes, least significant first (negative values in two's complement). */
    private static String hex(long value, int count) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < count; i++) {
            s.append(String.format("%02X", (value >> (8 * i)) & 0xFF));
        }
        return s.toString();
    }

    private static long lsb(String hex) {
        long value = 0;
        for (int i = hex.length() - 2; i >= 0; i -= 2) {
            value = (value << 8) | Integer.parseInt(hex.substring(i, i + 2), 16);
        }
        return value;
    }

    private static byte[] bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
