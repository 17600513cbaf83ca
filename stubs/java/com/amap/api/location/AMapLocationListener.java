/*
 * Stand-in for the AMap location SDK (com.amap.api.location), a positioning device no registry
 * serves. Written for this project: only the members the app calls. Hears the positions of an
 * AMapLocationClient or a LocationManagerProxy; the status calls are never made by the stand-in.
 */
package com.amap.api.location;

import android.os.Bundle;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);

    default void onStatusChanged(String provider, int status, Bundle extras) {
    }

    default void onProviderEnabled(String provider) {
    }

    default void onProviderDisabled(String provider) {
    }
}
