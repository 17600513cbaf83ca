/*
 * Stand-in for the AMap location SDK (com.amap.api.location), a positioning device no registry
 * serves. Written for this project: only the members the app calls, plus setFix, with which the
 * run (or a test) sets where the device is. Started, the client hands that position to its
 * listener on the main looper, then again every interval unless the option says once only.
 * No position set: no fix, the listener hears nothing.
 */
package com.amap.api.location;

import android.content.Context;

public class AMapLocationClient {
    private static volatile AMapLocation fix;

    /** Sets where the device is (null: no fix). For the run and tests. */
    public static void setFix(AMapLocation location) {
        fix = location;
    }

    static AMapLocation getFix() {
        return fix;
    }

    private final Context context;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private FixDelivery delivery;

    public AMapLocationClient(Context context) {
        // The context is only kept and never used, so no system location service is reached and
        // positions come only from setFix, whereas the SDK reads the device's positioning through
        // it.
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        stopLocation();
        delivery = new FixDelivery(listener, option.isOnceLocation() ? 0 : option.getInterval());
        delivery.start();
    }

    public void stopLocation() {
        if (delivery != null) {
            delivery.stop();
            delivery = null;
        }
    }

    public boolean isStarted() {
        return delivery != null;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
