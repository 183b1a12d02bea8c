// Stand-in for the vendor's BLE sensor on its BLE datatube: advertising, GATT services, data and firmware update.
package decto.sensors;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * One sensor plugged into a BLE datatube, as the app's BLE code reads it. While switched on and
 * not connected it advertises once a second to every running LE scan: a record holding "DECTO",
 * the datatube's address (raw bytes 11..27) and, from byte 46, the datatube type 0x0101, the
 * sensor type (LSB first) and the 8-byte sensor serial. A connectGatt to it gets a gatt with the
 * datatube and sensor services; the app's callback hears the connection, the discovery, the read
 * results and the notifications as posts to the main looper, where a phone delivers them. The
 * values given (sendAir, sendLight, sendAlco, sendColour) are encoded into the sensor data frame,
 * notified at once and then again each second, as the sensor reports. Firmware images written in
 * the update protocol (command 1 length, 2 offset+data, 7 activate; status 03 next, 04 offset
 * wanted, 05 all received) are collected per side; activation installs the image and the
 * datatube restarts, and stays off until switched on again.
 */
public class BleSensor {

    public static final int AIR = 1;
    public static final int LIGHT = 2;
    public static final int ALCO = 3;
    public static final int COLOUR = 5;

    private static final UUID STICK_SERVICE = UUID.fromString("059af99a-b881-4ca1-ae4c-c992234508b4");
    private static final UUID SENSOR_SERVICE = UUID.fromString("059af99b-b881-4ca1-ae4c-c992234508b4");
    private static final UUID UPDATE_DATA = UUID.fromString("059af99c-b881-4ca1-ae4c-c992234508b4");
    private static final UUID UPDATE_STATUS = UUID.fromString("059af99d-b881-4ca1-ae4c-c992234508b4");
    private static final UUID STICK_STATUS = UUID.fromString("059af99f-b881-4ca1-ae4c-c992234508b4");
    private static final UUID SENSOR_DATA = UUID.fromString("059af9a1-b881-4ca1-ae4c-c992234508b4");
    private static final UUID SERIAL_NUMBER = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
    private static final UUID SOFTWARE_REVISION = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final int RSSI = -50;

    /** The phone: Bluetooth LE present and switched on, and location allowed, which the legacy scan asks for. */
    public static void bluetoothOn() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(adapter()).setEnabled(true);
    }

    private static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private final int type;
    private final String address;
    private final byte[] serial = new byte[8];
    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());

    private final Part tube = new Part(STICK_SERVICE);
    private final Part sensor = new Part(SENSOR_SERVICE);
    private final BluetoothGattCharacteristic data = characteristic(SENSOR_DATA, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    private final BluetoothGattCharacteristic status = characteristic(STICK_STATUS, BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ);

    private boolean on;
    private BluetoothGatt gatt;
    private Link link;
    private byte[] frame;
    private int advertisements;

    /**
     * A sensor of the given type (AIR, LIGHT, ALCO, COLOUR) on the datatube with this address
     * ("C0:FF:EE:00:00:01"); its serial is the address's digits, zero-padded to 8 bytes. Both
     * sides run firmware "01.04" until versions() says otherwise.
     */
    public BleSensor(int type, String address) {
        this.type = type;
        this.address = address;
        for (int i = 0; i < 6; i++) {
            serial[2 + i] = (byte) Integer.parseInt(address.substring(i * 3, i * 3 + 2), 16);
        }
        device = adapter().getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(this::connected);

        StringBuilder text = new StringBuilder();
        for (byte b : serial) {
            text.append(String.format("%02X", b));
        }
        text.insert(8, '-');
        sensor.readable(SERIAL_NUMBER, text.toString());
        sensor.service.addCharacteristic(data);
        tube.service.addCharacteristic(status);
        versions("01.04", "01.04");
    }

    /** The firmware versions the sensor and the datatube report (their software revision), e.g. "01.01". */
    public BleSensor versions(String sensorVersion, String datatubeVersion) {
        sensor.readable(SOFTWARE_REVISION, sensorVersion);
        tube.readable(SOFTWARE_REVISION, datatubeVersion);
        return this;
    }

    /** Powers the datatube: it advertises, and reports its values once connected. */
    public void switchOn() {
        if (!on) {
            on = true;
            main.post(tick);
        }
    }

    /** Powers the datatube off: the link drops and advertising stops. */
    public void switchOff() {
        on = false;
        main.removeCallbacks(tick);
        drop();
    }

    public boolean isConnected() {
        return link != null;
    }

    /** How many advertisements reached a running scan. */
    public int advertisements() {
        return advertisements;
    }

    /** The image the sensor side installed on activation, or null. */
    public byte[] sensorImage() {
        return sensor.installed;
    }

    /** The image the datatube installed on activation, or null. */
    public byte[] datatubeImage() {
        return tube.installed;
    }

    /** Air: temperature in °C, relative humidity in %, pressure in mbar. */
    public void sendAir(double temperature, double humidity, double pressure) {
        byte[] f = header(11);
        le16(f, 5, (int) Math.round(temperature * 100) & 0xFFFF);
        le16(f, 7, (int) Math.round(humidity * 100));
        le16(f, 9, (int) Math.round(pressure * 10));
        send(f);
    }

    /** Light: illumination in lux. */
    public void sendLight(int lux) {
        byte[] f = header(7);
        le16(f, 5, lux);
        send(f);
    }

    /** Breathalyser: its state (AlcoSensorState's table), its detailed state (AlcoSensorState2's table) and the BAC in ‰. */
    public void sendAlco(int state, int state2, double bac) {
        byte[] f = header(16);
        f[5] = (byte) state;
        le16(f, 12, (int) Math.round(bac * 100));
        f[14] = (byte) state2;
        send(f);
    }

    /** Colour: red, green and blue. */
    public void sendColour(int red, int green, int blue) {
        byte[] f = header(11);
        le16(f, 5, red);
        le16(f, 7, green);
        le16(f, 9, blue);
        send(f);
    }

    /** Frame: protocol version, sensor count, sensor type (LSB first), a spare byte, then the type's values. */
    private byte[] header(int length) {
        byte[] f = new byte[length];
        f[0] = 1;
        f[1] = 1;
        le16(f, 2, type);
        return f;
    }

    private void send(byte[] f) {
        frame = f;
        main.post(() -> notifyData());
    }

    private static void le16(byte[] b, int at, int value) {
        b[at] = (byte) value;
        b[at + 1] = (byte) (value >> 8);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (link != null && shadowOf(gatt).isClosed()) {
                drop();
            }
            if (link == null) {
                advertise();
            } else {
                notifyData();
            }
            main.postDelayed(this, 1000);
        }
    };

    private void advertise() {
        byte[] record = new byte[62];
        byte[] flags = {2, 1, 6};
        System.arraycopy(flags, 0, record, 0, 3);
        byte[] name = ("DECTO-" + address).getBytes(StandardCharsets.US_ASCII);
        record[3] = (byte) (name.length + 1);
        record[4] = 0x09;
        System.arraycopy(name, 0, record, 5, name.length);
        record[28] = 30;
        record[29] = (byte) 0xFF;
        record[30] = (byte) 0xFF;
        record[31] = (byte) 0xFF;
        record[46] = 1;
        record[47] = 1;
        record[48] = 1;
        le16(record, 49, type);
        System.arraycopy(serial, 0, record, 51, 8);
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter()).getLeScanCallbacks())) {
            advertisements++;
            scan.onLeScan(device, RSSI, record);
        }
    }

    /** A connectGatt from the app: the link is made and comes up on the main looper, as the stack reports it. */
    private void connected(BluetoothGatt newGatt) {
        if (!on) {
            return;
        }
        drop();
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        link = new Link(shadow.getGattCallback());
        shadow.setGattCallback(link);
        shadow.setRssi(RSSI);
        shadow.addDiscoverableService(tube.service);
        shadow.addDiscoverableService(sensor.service);
        Link now = link;
        main.post(() -> {
            if (link == now) {
                shadowOf(gatt).notifyConnection(address);
            }
        });
    }

    private void drop() {
        if (link != null && !shadowOf(gatt).isClosed()) {
            shadowOf(gatt).notifyDisconnection(address);
        }
        link = null;
        gatt = null;
        for (BluetoothGattCharacteristic c : new BluetoothGattCharacteristic[] {data, status, tube.updateStatus, sensor.updateStatus}) {
            c.getDescriptor(CLIENT_CONFIGURATION).setValue(null);
        }
    }

    private void notifyData() {
        if (link != null && frame != null && subscribed(data)) {
            link.notify(data, frame);
        }
    }

    private static boolean subscribed(BluetoothGattCharacteristic c) {
        return Arrays.equals(c.getDescriptor(CLIENT_CONFIGURATION).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties, BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIGURATION, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return c;
    }

    /** The app's callback behind the gatt: each event reaches it as a post; writes reach the device first. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        private void post(Runnable r) {
            main.post(() -> {
                if (link == this) {
                    r.run();
                }
            });
        }

        void notify(BluetoothGattCharacteristic c, byte[] value) {
            c.setValue(value);
            app.onCharacteristicChanged(gatt, c, value);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            main.post(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            post(() -> app.onCharacteristicRead(g, c, value, status));
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            post(() -> app.onReadRemoteRssi(g, rssi, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue().clone();
            post(() -> {
                (c.getService() == tube.service ? tube : sensor).take(value, this);
                if (link == this) {
                    app.onCharacteristicWrite(g, c, status);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            post(() -> {
                app.onDescriptorWrite(g, d, status);
                if (d.getCharacteristic() == data) {
                    notifyData();
                } else if (d.getCharacteristic() == BleSensor.this.status && subscribed(BleSensor.this.status)) {
                    // Seven status bytes; bit 0 of the seventh would mark a finished reading.
                    notify(BleSensor.this.status, new byte[7]);
                }
            });
        }
    }

    /** One side (datatube or sensor): its service and its firmware update characteristics. */
    private class Part {
        final BluetoothGattService service;
        final BluetoothGattCharacteristic updateStatus = characteristic(UPDATE_STATUS, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        byte[] image;
        int next;
        byte[] installed;

        Part(UUID uuid) {
            service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(updateStatus);
            service.addCharacteristic(new BluetoothGattCharacteristic(UPDATE_DATA, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }

        void readable(UUID uuid, String text) {
            BluetoothGattCharacteristic c = service.getCharacteristic(uuid);
            if (c == null) {
                c = characteristic(uuid, BluetoothGattCharacteristic.PROPERTY_READ);
                service.addCharacteristic(c);
            }
            c.setValue(text.getBytes(StandardCharsets.US_ASCII));
        }

        /** A command written to the update data characteristic: [command, 3-byte LSB value, data...]. */
        void take(byte[] command, Link from) {
            int value = (command[1] & 0xFF) | (command[2] & 0xFF) << 8 | (command[3] & 0xFF) << 16;
            if (command[0] == 1) {
                image = new byte[value];
                next = 0;
                answer(from, 3, 0);
            } else if (command[0] == 2 && image != null) {
                if (value != next || value + command.length - 4 > image.length) {
                    answer(from, 4, next);
                    return;
                }
                System.arraycopy(command, 4, image, value, command.length - 4);
                next += command.length - 4;
                answer(from, next == image.length ? 5 : 3, 0);
            } else if (command[0] == 7 && image != null && next == image.length) {
                installed = image;
                image = null;
                // The datatube restarts with the new firmware; the user switches it on again.
                switchOff();
            } else {
                answer(from, 6, 3);
            }
        }

        private void answer(Link from, int code, int value) {
            if (subscribed(updateStatus)) {
                from.notify(updateStatus, new byte[] {(byte) code, (byte) value, (byte) (value >> 8), (byte) (value >> 16)});
            }
        }
    }
}
