// Stand-in for the USB datatube (stubs/): the host's permission dialog for a plugged UsbDatatube, on top of Robolectric's UsbManager.
package decto.sensors;

import android.app.PendingIntent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

/** The request waits for the user's answer (UsbDatatube.allow); a device is opened only with permission. */
@Implements(UsbManager.class)
public class UsbManagerShadow extends ShadowUsbManager {

    @Implementation
    protected void requestPermission(UsbDevice device, PendingIntent pi) throws PendingIntent.CanceledException {
        UsbDatatube tube = UsbDatatube.plugged(device.getDeviceName());
        if (tube != null) {
            tube.permissionAsked(pi);
        }
    }

    @Implementation
    protected UsbDeviceConnection openDevice(UsbDevice device) {
        return hasPermission(device) ? super.openDevice(device) : null;
    }
}
