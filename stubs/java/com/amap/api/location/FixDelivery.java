/*
 * Stand-in for the AMap location SDK (com.amap.api.location), a positioning device no registry
 * serves. Written for this project. The device's side: hands the position the run set
 * (AMapLocationClient.setFix) to one listener on the main looper, now and then every interval
 * (interval <= 0: once). No position set: no fix, nothing is delivered.
 */
package com.amap.api.location;

import android.os.Handler;
import android.os.Looper;

final class FixDelivery implements Runnable {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private final AMapLocationListener listener;
    private final long interval;

    FixDelivery(AMapLocationListener listener, long interval) {
        this.listener = listener;
        this.interval = interval;
    }

    void start() {
        HANDLER.removeCallbacks(this);
        HANDLER.post(this);
    }

    void stop() {
        HANDLER.removeCallbacks(this);
    }

    AMapLocationListener getListener() {
        return listener;
    }

    @Override
    public void run() {
        AMapLocation fix = AMapLocationClient.getFix();
        if (fix != null && listener != null) {
            AMapLocation copy = new AMapLocation(fix);
            copy.setTime(System.currentTimeMillis());
            listener.onLocationChanged(copy);
        }
        if (interval > 0) {
            HANDLER.postDelayed(this, interval);
        }
    }
}
