// Stand-in for the USB datatube (stubs/): an open connection to a plugged UsbDatatube, its bulk transfers carrying the lines.
package decto.sensors;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/** Transfers to an unplugged device fail (-1), as on a device. */
@Implements(UsbDeviceConnection.class)
public class UsbConnectionShadow {

    @RealObject
    private UsbDeviceConnection connection;

    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        return true;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        UsbDevice device = ReflectionHelpers.getField(connection, "mDevice");
        UsbDatatube tube = UsbDatatube.plugged(device.getDeviceName());
        if (tube == null) {
            return -1;
        }
        return endpoint.getDirection() == UsbConstants.USB_DIR_IN ? tube.read(buffer, length, timeout) : tube.write(buffer, length);
    }

    @Implementation
    protected void close() {
    }
}
