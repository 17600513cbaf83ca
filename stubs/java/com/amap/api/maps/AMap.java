/*
 * Stand-in for the AMap maps SDK (com.amap.api.maps), a map renderer no registry serves.
 * Written for this project: only the members the app calls. Keeps the markers, lines, areas and
 * camera it is given, and calls the listeners the app registers: camera moves, map loaded,
 * a tap on the MapView (marker click, else map click), a tap on an info window, and the
 * location source while the own-position layer is on. Draws no map.
 */
package com.amap.api.maps;

import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    static final float MIN_ZOOM = 3;
    static final float MAX_ZOOM = 19;
    /** Half the side, in pixels, of the square a tap must hit to hit a marker. */
    private static final int TAP_SLOP = 24;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final List<Polygon> polygons = new ArrayList<Polygon>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10, 0, 0);
    private float minZoom = MIN_ZOOM;

    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerDragListener markerDragListener;

    private Marker infoWindowMarker;
    private View infoWindow;

    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private boolean locationActive;
    private Location myLocation;
    private MyLocationStyle myLocationStyle;
    private final LocationSource.OnLocationChangedListener myLocationListener =
            new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                }
            };

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setMinZoomLevel(float zoom) {
        minZoom = zoom;
    }

    /** Moves the camera; the camera listener hears of it once the move is drawn (main looper). */
    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.apply(camera, getViewWidth(), getViewHeight());
        float zoom = Math.max(minZoom, Math.min(MAX_ZOOM, next.zoom));
        camera = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
        final CameraPosition moved = camera;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    // The listener hears each move once, with onCameraChange straight before
                    // onCameraChangeFinish, whereas AMap calls onCameraChange repeatedly while an
                    // animated or gesture move is under way.
                    cameraChangeListener.onCameraChange(moved);
                    cameraChangeListener.onCameraChangeFinish(moved);
                }
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(this, options);
        polygons.add(polygon);
        return polygon;
    }

    /** The markers on the map now. */
    public List<Marker> getMapScreenMarkers() {
        // Every marker added and not yet removed is returned, off-screen ones included, whereas
        // AMap's getMapScreenMarkers gives only the markers inside the visible part of the map.
        return new ArrayList<Marker>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(polylines);
    }

    public List<Polygon> getPolygons() {
        return new ArrayList<Polygon>(polygons);
    }

    public void clear() {
        hideInfoWindow(infoWindowMarker);
        markers.clear();
        polylines.clear();
        polygons.clear();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** Kept only: the stand-in has no drag gesture. */
    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    /** The map is drawn as soon as it is asked for: the listener is called on the main looper. */
    public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onMapLoaded();
            }
        });
    }

    public void setLocationSource(LocationSource source) {
        if (source == locationSource) {
            return;
        }
        stopLocationSource();
        locationSource = source;
        startLocationSource();
    }

    /** On: the location source is activated and its positions kept as the own position. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) {
            startLocationSource();
        } else {
            stopLocationSource();
        }
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        // The style is only kept and no own-position marker is ever drawn, whereas AMap draws one
        // on the map while the own-position layer is on.
        myLocationStyle = style;
    }

    /** The last position the location source gave, or null. */
    public Location getMyLocation() {
        return myLocation;
    }

    private void startLocationSource() {
        if (myLocationEnabled && locationSource != null && !locationActive) {
            locationActive = true;
            locationSource.activate(myLocationListener);
        }
    }

    private void stopLocationSource() {
        if (locationActive) {
            locationActive = false;
            locationSource.deactivate();
        }
    }

    // ---- plumbing for MapView and the model classes (not called by the app) ----

    public int getViewWidth() {
        return view.getWidth();
    }

    public int getViewHeight() {
        return view.getHeight();
    }

    /** Removes a marker, line or area. */
    public void removeOverlay(Object overlay) {
        if (overlay == infoWindowMarker) {
            hideInfoWindow(infoWindowMarker);
        }
        markers.remove(overlay);
        polylines.remove(overlay);
        polygons.remove(overlay);
    }

    /** Shows the marker's info window (the adapter's view, else its title and snippet) over the map. */
    public void showInfoWindow(final Marker marker) {
        hideInfoWindow(infoWindowMarker);
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null) {
            if (marker.getTitle() == null && marker.getSnippet() == null) {
                return;
            }
            TextView text = new TextView(view.getContext());
            text.setText(marker.getSnippet() == null ? marker.getTitle()
                    : marker.getTitle() == null ? marker.getSnippet()
                    : marker.getTitle() + "\n" + marker.getSnippet());
            window = text;
        }
        if (window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        Point at = projection.toScreenLocation(marker.getPosition());
        // The window's top-left corner is put on the marker's pixel, whereas AMap shows the info
        // window above the marker.
        window.setTranslationX(at.x);
        window.setTranslationY(at.y);
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        infoWindowMarker = marker;
        infoWindow = window;
    }

    public void hideInfoWindow(Marker marker) {
        if (marker != null && marker == infoWindowMarker) {
            view.removeView(infoWindow);
            infoWindowMarker = null;
            infoWindow = null;
        }
    }

    public boolean isInfoWindowShown(Marker marker) {
        return marker != null && marker == infoWindowMarker;
    }

    /** A tap on the map at a view pixel: the topmost marker there is clicked, else the map. */
    void tap(int x, int y) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.getPosition() == null) {
                continue;
            }
            Point p = projection.toScreenLocation(marker.getPosition());
            if (Math.abs(p.x - x) <= TAP_SLOP && Math.abs(p.y - y) <= TAP_SLOP) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    showInfoWindow(marker);
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
        }
    }

    void destroy() {
        stopLocationSource();
        clear();
    }
}
