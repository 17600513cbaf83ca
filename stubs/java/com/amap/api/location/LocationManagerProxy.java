/*
 * Stand-in for the older AMap location API (com.amap.api.location.LocationManagerProxy), a
 * positioning device no registry serves. Written for this project: only the members the app
 * calls. Hands the position set with AMapLocationClient.setFix to each requesting listener on
 * the main looper, now and then every minTime ms (minTime <= 0: once). No position: no fix.
 */
package com.amap.api.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {
    private static LocationManagerProxy instance;

    private final List<FixDelivery> deliveries = new ArrayList<FixDelivery>();

    private LocationManagerProxy() {
    }

    public static synchronized LocationManagerProxy getInstance(Context context) {
        if (instance == null) {
            instance = new LocationManagerProxy();
        }
        return instance;
    }

    public void requestLocationUpdates(String provider, long minTime, float minDistance,
                                       AMapLocationListener listener) {
        // The provider and minDistance are ignored, so the fix is handed over every minTime
        // however little it moved; the SDK, like Android's LocationManager, uses minDistance as a
        // distance filter.
        removeUpdates(listener);
        FixDelivery delivery = new FixDelivery(listener, minTime);
        deliveries.add(delivery);
        delivery.start();
    }

    public void removeUpdates(AMapLocationListener listener) {
        for (int i = deliveries.size() - 1; i >= 0; i--) {
            if (deliveries.get(i).getListener() == listener) {
                deliveries.remove(i).stop();
            }
        }
    }

    /** (sic, the SDK's spelling) Stops every request and drops this instance. */
    public void destory() {
        for (FixDelivery delivery : deliveries) {
            delivery.stop();
        }
        deliveries.clear();
        synchronized (LocationManagerProxy.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
