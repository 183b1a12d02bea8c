/*
 * Keeps DectoStatic.CurrentDeviceLocation filled from the location service. Construction calls
 * getLocation, which records in static flags whether the GPS and network providers are on. It then
 * registers this object for network updates and, if no location is known yet, for GPS updates, and
 * copies the last known fix. Each update runs getLocation again and then stores the new fix.
 */
package Tools;

import GarteZo.DectoStatic;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class LocationHelper implements LocationListener
{
    /**
     * Static, so the latest provider state is shared with every instance and reader.
     */
    public static boolean IsGPSEnabled = false;
    public static boolean IsNetworkEnabled = false;
    boolean canGetLocation = false;
    Context ctx;
    protected LocationManager locationManager;

    public LocationHelper(Context context) {
        ctx = context;
        getLocation();
    }
    @Override
    public void onLocationChanged(Location location) {
        // Running getLocation again registers once more and may overwrite the stored fix with a
        // last known one, so the new location is assigned afterwards to take effect.
        getLocation();
        DectoStatic.CurrentDeviceLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    public Location getLocation() {
        try {
            locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

            // getting GPS status
            IsGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            IsNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (!IsGPSEnabled && !IsNetworkEnabled) {
                // no network provider is enabled
            } else {
                this.canGetLocation = true;

                // First get location from Network Provider
                if (IsNetworkEnabled) {
                    // Updates arrive at most every 5000 ms and only after a move of at least 10 m.
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            5000,
                            10, this);
                    if (locationManager != null) {
                        DectoStatic.CurrentDeviceLocation = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (DectoStatic.CurrentDeviceLocation != null) {

                        }
                    }
                }
                // If GPS enabled, get latitude/longitude using GPS Services
                if (IsGPSEnabled) {
                    // GPS is only used when the network provider gave no last known location.
                    if (DectoStatic.CurrentDeviceLocation == null) {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                5000,
                                10, this);
                        if (locationManager != null) {
                            DectoStatic.CurrentDeviceLocation = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (DectoStatic.CurrentDeviceLocation != null) {
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }

        return DectoStatic.CurrentDeviceLocation;
    }
}
