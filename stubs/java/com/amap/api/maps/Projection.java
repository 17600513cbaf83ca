/*
 * Stand-in for the AMap maps SDK (com.amap.api.maps), a map renderer no registry serves.
 * Written for this project: only the members the app calls. Maps coordinates linearly onto the
 * view: the camera target sits at the view's centre, 256 * 2^zoom pixels span 360 degrees.
 */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    /**
     * This is linear in latitude, unlike the real AMap, whose Web Mercator projection spreads
     * latitudes further apart away from the equator.
     */
    private static double pixelsPerDegree(CameraPosition c) {
        return 256 * Math.pow(2, c.zoom) / 360;
    }

    public Point toScreenLocation(LatLng point) {
        CameraPosition c = map.getCameraPosition();
        double scale = pixelsPerDegree(c);
        int x = (int) Math.round(map.getViewWidth() / 2.0 + (point.longitude - c.target.longitude) * scale);
        int y = (int) Math.round(map.getViewHeight() / 2.0 - (point.latitude - c.target.latitude) * scale);
        return new Point(x, y);
    }

    public LatLng fromScreenLocation(Point point) {
        CameraPosition c = map.getCameraPosition();
        double scale = pixelsPerDegree(c);
        double lng = c.target.longitude + (point.x - map.getViewWidth() / 2.0) / scale;
        double lat = c.target.latitude - (point.y - map.getViewHeight() / 2.0) / scale;
        return new LatLng(lat, lng);
    }
}
