/*
 * Reports whether location is available by checking the GPS and network providers separately. A
 * check that throws is logged and counted as disabled, and the result is true when either provider
 * is on.
 */
package com.quabelix.util;

import android.content.Context;
import android.location.LocationManager;

public class ConnectionUtils {

    public static boolean isLocationEnabled(Context context) {
        boolean gps_enabled = false;
        boolean network_enabled = false;

        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            Logger.log("DeviceConnectionManager", e.getMessage());
        }

        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            Logger.log("DeviceConnectionManager", e.getMessage());
        }

        return gps_enabled || network_enabled;
    }

}
