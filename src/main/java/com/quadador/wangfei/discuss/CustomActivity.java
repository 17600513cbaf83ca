/*
 * Shows a map with a draggable marker at the device's last known AMap location, or at a fixed
 * default point if there is none, and lists nearby bus results for a point. Each query sends the
 * point to the server and replaces the list's adapter and click handler with the new results. A
 * query runs at startup, when a marker drag ends and whenever the camera stops moving. All map
 * callbacks are delivered to this activity, and the MapView gets the activity's lifecycle calls,
 * which it needs to render. Tapping a row opens NearMapActivity with that row's data.
 */
package com.quadador.wangfei.discuss;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CustomActivity extends Activity implements
        AMap.OnMarkerClickListener, AMap.OnCameraChangeListener, AMap.OnMarkerDragListener, AMap.OnMapLoadedListener {

    private MapView mapView;
    private AMap aMap;
    private List<Map<String, Object>> listmap;
    /**
     * Starting point for the marker and the first query, used when no saved location exists;
     * replaced in onCreate when one does.
     */
    private LatLng latlng = new LatLng(39.907229530872975, 116.39113346043749);
    private NearbyAdapter nearbyAdatper;
    private ListView lv_line;
    private TextView nolist;
    private ImageButton leftButton;
    private TextView tv_title;


    /**
     * 方法必须重写
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_map);

        // A null location keeps the default point, so the map and the first query still have a
        // position.
        AMapLocation local = CommonUtil.getAmapLocation(this);
        if (local != null) {
            latlng = new LatLng(local.getLatitude(), local.getLongitude());
        }

        mapView = (MapView) findViewById(R.id.map);
        // Must run before init(), because init() calls mapView.getMap().
        mapView.onCreate(savedInstanceState);// 此方法必须重写

        init();

        leftButton = (ImageButton) this.findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        tv_title = (TextView) this.findViewById(R.id.tv_title);
        tv_title.setText("附近公交");


        lv_line = (ListView) findViewById(R.id.lv_line);
        nolist = (TextView) findViewById(R.id.nolist);
        lv_line.setEmptyView(nolist);

        // The point is converted by CommonUtil before being sent; the query uses latlng, so it
        // matches the marker's position.
        query(CommonUtil.amaptoGPSString(latlng.latitude, latlng.longitude));
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // The null check makes repeat calls harmless, so listeners and the marker are added only
        // once.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
    }

    private void changeCamera(CameraUpdate update) {
        aMap.moveCamera(update);
    }


    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // The camera-change listener is registered here so onCameraChangeFinish reloads the list.
        aMap.setOnCameraChangeListener(this);
        // These listeners let this activity receive drag, load and marker-click events from the
        // map.
        aMap.setOnMarkerDragListener(this);// 设置marker可拖拽事件监听器

        aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
        aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器

        addMarkersToMap();
    }


    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }


    /**
     * 在地图上添加marker
     */
    private void addMarkersToMap() {

        // Only one marker is ever added, at latlng; dragging it triggers onMarkerDragEnd and a new
        // query.
        aMap.addMarker(new MarkerOptions().position(latlng)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.nearbus)).draggable(true));
    }

    /**
     * 对marker标注点点击响应事件
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        if (aMap != null) {
            jumpPoint(marker);

        }
        // Returning false does not consume the click, so the map's own marker handling still runs
        // after the bounce starts.
        return false;
    }


    /**
     * marker点击时跳动一下
     */
    public void jumpPoint(final Marker marker) {
        // Animates the marker falling from 100 screen pixels above its position back to it over
        // 1500 ms. The start point is found by projecting the marker to screen coordinates, moving
        // it up and projecting back. Each frame works out t from the elapsed time; for example, at
        // 750 ms the interpolator gets 0.5. The position is then blended between start and end,
        // and the frame is posted again every 16 ms until t reaches 1.0. The real position is
        // captured first, so the final frame puts the marker back where it was.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = aMap.getProjection();
        final LatLng markerLatLng = marker.getPosition();
        Point markerPoint = proj.toScreenLocation(markerLatLng);
        markerPoint.offset(0, -100);
        final LatLng startLatLng = proj.fromScreenLocation(markerPoint);
        final long duration = 1500;

        final Interpolator interpolator = new BounceInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed
                        / duration);
                double lng = t * markerLatLng.longitude + (1 - t)
                        * startLatLng.longitude;
                double lat = t * markerLatLng.latitude + (1 - t)
                        * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    @Override
    public void onMarkerDragEnd(Marker arg0) {
        LatLng lt = new LatLng(arg0.getPosition().longitude, arg0.getPosition().latitude);

        // Queries with the marker's new position.
        query(CommonUtil.amaptoGPSString(arg0.getPosition().latitude, arg0.getPosition().longitude));
    }

    @Override
    public void onMarkerDrag(Marker arg0) {

    }

    @Override
    public void onMarkerDragStart(Marker arg0) {

    }

    @Override
    public void onCameraChange(CameraPosition arg0) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        // Fires after every pan or zoom, so the list follows the map's centre rather than the
        // marker.
        query(CommonUtil.amaptoGPSString(position.target.latitude, position.target.longitude));
    }

    /**
     * 监听amap地图加载成功事件回调
     */
    @Override
    public void onMapLoaded() {
        // 设置所有maker显示在View中
        LatLngBounds bounds = new LatLngBounds.Builder().include(latlng).build();
        // The bounds hold only latlng, so this centres the camera on that point with 300 pixels of
        // padding once the map has loaded.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 300));

    }

    /**
     * Builds a red span over the whole title and a green span over the whole snippet; a null title
     * or snippet is skipped.
     */
    public void render(Marker marker) {
        String title = marker.getTitle();
        if (title != null) {
            SpannableString titleText = new SpannableString(title);
            titleText.setSpan(new ForegroundColorSpan(Color.RED), 0, titleText.length(), 0);
        }
        String snippet = marker.getSnippet();
        if (snippet != null) {
            SpannableString snippetText = new SpannableString(snippet);
            snippetText.setSpan(new ForegroundColorSpan(Color.GREEN), 0, snippetText.length(), 0);
        }
    }

    public void query(String name) {
        // TreeMap keeps the parameters sorted by key before CommonUtil.getUrl builds the query
        // string.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("v_act", "v_nearbus");
        params.put("v_mid", "10001");
        params.put("v_type", "0");
        params.put("v_point", name);

        String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);


        HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
            @Override
            public void onFailed(Throwable arg1) {
                HttpUtils.showToast(CustomActivity.this, HttpUtils.getErrMsgStr(arg1.getMessage()));
            }

            @Override
            public void onSucceed(String body) {
                Map<String, Object> map = JSON.parseObject(body, new TypeReference<Map<String, Object>>() {
                });
                // Only a v_status of "00" counts as success; any other status shows the server's
                // v_scontent text as a toast.
                if ("00".equals(map.get("v_status"))) {

                    // The field is overwritten on every successful query, and the click listener
                    // reads it when a row is tapped, so taps always use the latest list.
                    listmap = (List<Map<String, Object>>) map.get("v_data");
                    nearbyAdatper = new NearbyAdapter(CustomActivity.this, listmap);
                    lv_line.setAdapter(nearbyAdatper);
                    lv_line.setEmptyView(nolist);
                    lv_line.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(android.widget.AdapterView<?> arg0,
                                                View arg1, int arg2, long arg3) {
                            android.content.Intent intent = new android.content.Intent(
                                    CustomActivity.this, NearMapActivity.class);
                            // The row's map is passed as a Serializable extra under "map".
                            intent.putExtra("map", (Serializable) listmap.get(arg2));
                            startActivity(intent);
                        }
                    });


                } else {
                    ToastUtils.makeText(CustomActivity.this, map.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();

                }
            }
        });


    }

}
