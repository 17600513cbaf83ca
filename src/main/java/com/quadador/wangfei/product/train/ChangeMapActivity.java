/*
 * Shows a map with a polygon built from the "rails" points passed in the intent, marks the
 * camera's position, and lists nearby stations for wherever the camera comes to rest. onCreate
 * reads the intent map, computes a starting center with getPolyCenter, then calls setMapUp, which
 * draws the polygon, moves the camera and registers the map listeners. Once the map has loaded,
 * and again after each camera move, query sends the converted center point to the server and
 * rebuilds the station list from the reply. Tapping a row replaces the marker with one at that
 * station. The activity is also the map's location source: activate starts the location client,
 * and deactivate (called from onDestroy) releases it.
 */
package com.quadador.wangfei.product.train;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ChangeMapActivity extends Activity implements LocationSource, AMapLocationListener {
    private ImageButton leftButton;
    private MapView mapView;
    private TextView tv_title;
    private AMap aMap;
    private Polygon polygon;
    /**
     * The single visible position marker. It is first added when the map loads, and each list tap
     * removes it before adding a new one, so at most one exists at a time.
     */
    private Marker screenMarker = null;
    /**
     * Each successful query removes every marker held here, then replaces the list with an empty
     * one.
     */
    private ArrayList<Marker> marks = new ArrayList<Marker>();
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Intent extra "map". getPolyCenter and setMapUp both read its "rails" list, whose entries
     * hold "latitude" and "longitude" as strings, and both assume the extra is present.
     */
    private Map<String, Object> mapInfo;
    private StationAdapter adapter;
    private ListView lv_line;
    /**
     * The v_data rows from the latest successful query. The item click handler indexes this field,
     * so a tapped position always refers to the most recent reply.
     */
    private List<Map<String, String>> listmap;
    private TextView nolist;
    /**
     * A fixed default center, replaced in onCreate by getPolyCenter's result before setMapUp moves
     * the camera to it.
     */
    LatLng latLngcenter = new LatLng(39.904030, 116.407525);


    /**
     * Request code sent with requestPermissions and matched in onRequestPermissionsResult, so
     * results for other requests are ignored.
     */
    private int PERMISSION_REQUESTCODE = 0;
    private boolean isNeedCheck = true;

    /**
     * Asks only for the permissions findDeniedPermissions returns. When that list is empty, no
     * dialog is shown.
     */
    private void checkPermissions(String... permissions) {
        List<String> needRequestPermissonList = findDeniedPermissions(permissions);
        if (null != needRequestPermissonList && needRequestPermissonList.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]),
                    PERMISSION_REQUESTCODE);
        }
    }

    /**
     * A permission is added when it is not granted, or when the system says a rationale should be
     * shown. So a granted permission with no rationale pending is left out.
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissonList = new ArrayList<String>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                needRequestPermissonList.add(perm);
            }
        }
        return needRequestPermissonList;
    }

    /**
     * Checked on every resume while isNeedCheck is true.
     */
    protected String[] needPermissions = {
            Manifest.permission.INTERNET,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Returns true only when every entry is granted. An empty array, which a cancelled request
     * produces, also returns true, so isNeedCheck stays true.
     */
    private boolean verifyPermissions(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * A single denied entry is enough to set isNeedCheck to false for the rest of this activity
     * instance's life.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] paramArrayOfInt) {
        if (requestCode == PERMISSION_REQUESTCODE) {
            if (!verifyPermissions(paramArrayOfInt)) {
                isNeedCheck = false;
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The MapView must receive the host's lifecycle calls, so onResume, onPause and onDestroy
        // each forward to it.
        mapView.onResume();

        // isNeedCheck turns false only after a denied result. From then on, resumes do not ask
        // for permissions again.
        if (isNeedCheck) {
            checkPermissions(needPermissions);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The map view is destroyed and the location client is stopped through deactivate before
        // the superclass teardown runs.
        mapView.onDestroy();
        deactivate();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.train_map);
        // Unchecked cast of the intent extra. It must be assigned here, before getPolyCenter and
        // setMapUp read it.
        mapInfo = (Map<String, Object>) getIntent().getSerializableExtra("map");
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }

        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("地图选点");
        lv_line = (ListView) findViewById(R.id.lv_line);
        nolist = (TextView) findViewById(R.id.nolist);
        lv_line.setEmptyView(nolist);
        mapView = (MapView) findViewById(R.id.map);//获取地图控件引用
        mapView.onCreate(savedInstanceState);//创建地图
        if (aMap == null) {
            // getMap supplies the controller that every later map call in this class goes through.
            aMap = mapView.getMap();
        }
        // Must run before setMapUp, which moves the camera to latLngcenter.
        latLngcenter = getPolyCenter();//获取地图中心
        setMapUp();
    }

    /**
     * 设置地图属性
     */
    public void setMapUp() {
        // setMapUp runs once, from onCreate.
        aMap.setMinZoomLevel(13);
        if (!"".equals(CommonUtil.getLocation(this))) {
            aMap.setLocationSource(this);//设置了定位的监听
        }
        // Registers this activity as the map's LocationSource, whose activate and deactivate below
        // supply and stop the location updates.
        aMap.setLocationSource(this);
        UiSettings settings = aMap.getUiSettings();
        settings.setZoomControlsEnabled(false);//是否显示缩放控件
        PolygonOptions polygonOptions = new PolygonOptions();
        // Each rail entry must hold string values that parse as doubles. A non-string value fails
        // the cast, and non-numeric text makes parseDouble throw. The points become polygon
        // vertices in list order.
        List<Map<String, Object>> rails = (List<Map<String, Object>>) mapInfo.get("rails");
        for (int i = 0; i < rails.size(); i++) {
            Map<String, Object> stationa = rails.get(i);
            LatLng latLng = new LatLng(Double.parseDouble((String) stationa.get("latitude")), Double.parseDouble((String) stationa.get("longitude")));
            polygonOptions.add(latLng);
        }
        // The polygon gets a blue outline of width 4 and a fill alpha of 20 out of 255, so the map
        // shows through.
        polygon = aMap.addPolygon(polygonOptions.strokeWidth(4).strokeColor(Color.BLUE).fillColor(Color.argb(20, 254, 1, 1)));
        // Zoom 15 sits above the minimum of 13 set earlier.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngcenter, 15));
        // The marker is placed only after the map has loaded, because converting the camera target
        // to screen pixels needs a laid-out map.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                addMarkerInScreenCenter();
            }
        });
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition arg0) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition arg0) {
                // After each finished pan or zoom, the new center is converted by amaptoGPSString
                // and queried, and the station list is replaced with the reply.
                LatLng latLng = aMap.getCameraPosition().target;
                query(CommonUtil.amaptoGPSString(latLng.latitude, latLng.longitude));
            }
        });
    }

    /**
     * 添加浮层 并转换为GPS
     */
    private void addMarkerInScreenCenter() {

        LatLng latLng = new LatLng(39.904030, 116.407525);
        // The center the camera was moved to in setMapUp.
        LatLng mm = aMap.getCameraPosition().target;
        if ("0.0".equals(mm.longitude)) {
            mm = new LatLng(39.904030, 116.407525);
        }
        // The marker is positioned by pixel coordinates derived from the camera target, not by a
        // LatLng.
        final Point screenPosition = aMap.getProjection().toScreenLocation(mm);
        screenMarker = aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.map_end)));
        // 设置浮层到屏幕中心
        screenMarker.setPositionByPixels(screenPosition.x, screenPosition.y);
        // The first query, for the starting center, runs before any camera move.
        query(CommonUtil.amaptoGPSString(mm.latitude, mm.longitude));
    }

    /**
     * 获取LV数据
     */
    public void query(String distance) {
        // TreeMap iterates its keys in sorted order, so the parameters reach getUrl sorted by
        // name. The method's argument is the converted point, sent as v_point.
        Map<String, String> param = new TreeMap<>();
        param.put("v_act", "v_nearStation");
        param.put("v_mid", "10001");
        param.put("v_point", distance);
        param.put("v_type", "6");
        String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(param);
        HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
            @Override
            public void onFailed(Throwable e) {
                // On a network failure a toast shows the error, and the current list and markers
                // stay as they are.
                HttpUtils.showToast(ChangeMapActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
            }

            @Override
            public void onSucceed(String s) {
                TypeReference<Map<String, Object>> reference = new TypeReference<Map<String, Object>>() {
                };
                // This local mapInfo shadows the field, so the intent data read by setMapUp is
                // left unchanged.
                Map<String, Object> mapInfo = JSON.parseObject(s, reference);
                Object v_status = mapInfo.get("v_status");
                // Only the status "00" rebuilds the list. Any other status shows v_scontent as a
                // toast and keeps the previous list.
                if ("00".equals(v_status)) {
                    listmap = (List<Map<String, String>>) mapInfo.get("v_data");
                    if (marks != null) {
                        if (marks.size() > 0) {
                            for (int i = 0; i < marks.size(); i++) {
                                marks.get(i).remove();
                            }
                            marks = new ArrayList<>();
                        }
                    }
                    // State "1" makes every row's button read "设为终点".
                    adapter = new StationAdapter(ChangeMapActivity.this, listmap, "1");
                    lv_line.setAdapter(adapter);
                    lv_line.setEmptyView(nolist);
                    lv_line.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view,
                                                final int position, long id) {

                            // The old marker is removed first. If the row has no location, no new
                            // marker is added and the map is left without one.
                            if (screenMarker != null) {
                                screenMarker.remove();
                            }
                            Map<String, String> m = listmap.get(position);
                            // location holds "longitude,latitude". For example, "116.40,39.90"
                            // gives gps[0] = 116.40 as the longitude and gps[1] = 39.90 as the
                            // latitude.
                            if (m.get("location") != null && !"".equals(m.get("location").toString())) {
                                String location = m.get("location").toString();
                                String gps[] = location.split(",");
                                double latitude = Double.parseDouble(gps[1]);
                                double longitude = Double.parseDouble(gps[0]);
                                LatLng latLng = new LatLng(latitude, longitude);
                                screenMarker = aMap.addMarker(new MarkerOptions()
                                        .anchor(0.5f, 0.5f)
                                        .icon(BitmapDescriptorFactory
                                                .fromResource(R.drawable.map_end)));
                                // 设置浮层到所选站点位置
                                screenMarker.setPosition(latLng);
                            }
                        }
                    });
                } else {
                    ToastUtils.makeText(ChangeMapActivity.this, mapInfo.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Forwards the fix to the map's listener. After deactivate sets mListener to null, fixes
        // are dropped.
        if (mListener != null) {
            mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // The client is created and started only once. A later activate while the client exists
        // just swaps the listener.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // Location results arrive in onLocationChanged, the listener registered above.
            mlocationClient.startLocation();//启动定位
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Clears the listener, then stops and destroys the client. A second call finds the client
        // null and only resets the fields.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }


    /**
     * List adapter over the station rows. Each row shows the name with its distance in meters,
     * plus an action label chosen by state.
     */
    class StationAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<Map<String, String>> listmap;
        private Context mContext;
        /**
         * "1" labels the action as setting the end point; any other value labels it as setting the
         * start point.
         */
        private String state;

        public StationAdapter(Context context, List<Map<String, String>> listmap, String state) {
            this.mContext = context;
            this.listmap = listmap;
            this.state = state;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return listmap.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the row index rather than the row's map.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when there is no view to recycle. Recycled rows get their
            // holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.map_stationlist, null);
                holder.tv_change = (TextView) convertView.findViewById(R.id.tv_change);
                holder.tv_station = (TextView) convertView.findViewById(R.id.tv_station);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (state.equals("1")) {
                holder.tv_change.setText("设为终点");
            } else {
                holder.tv_change.setText("设为起点");
            }
            // Both "name" and "distance" must be present in each row, since toString is called on
            // each value. A row with name "A" and distance "120" reads "A(120米)".
            holder.tv_station.setText(listmap.get(position).get("name").toString() + "(" + listmap.get(position).get("distance").toString() + "米)");
            // The row position is stored in the tag because the click handler reads it back from
            // the view.
            holder.tv_change.setTag(position);
            holder.tv_change.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    Integer p = Integer.parseInt(v.getTag().toString());

                }
            });
            return convertView;
        }

        private class ViewHolder {
            private TextView tv_change;
            private TextView tv_station;
        }
    }

    /**
     * 获取中心点
     *
     * @return LatLng
     */
    private LatLng getPolyCenter() {
        // Returns this default when rails has three or fewer entries.
        LatLng latLngcenter = new LatLng(39.904030, 116.407525);
        List<Map<String, Object>> rails = (List<Map<String, Object>>) mapInfo.get("rails");
        // Only the first three points are used. The center is the midpoint of their bounding box:
        // latitudes 39.90, 39.92 and 39.94 give l1 = 39.94 and l2 = 39.90, so the center latitude
        // is 39.90 + 0.04 / 2 = 39.92, and the longitude is worked out the same way.
        if (rails.size() > 3) {
            double l1 = Math.max(Math.max(Double.parseDouble((String) rails.get(0).get("latitude")), Double.parseDouble((String) rails.get(1).get("latitude"))),
                    Double.parseDouble((String) rails.get(2).get("latitude")));
            double l2 = Math.min(Math.min(Double.parseDouble((String) rails.get(0).get("latitude")), Double.parseDouble((String) rails.get(1).get("latitude"))),
                    Double.parseDouble((String) rails.get(2).get("latitude")));
            double l3 = Math.max(Math.max(Double.parseDouble((String) rails.get(0).get("longitude")), Double.parseDouble((String) rails.get(1).get("longitude"))),
                    Double.parseDouble((String) rails.get(2).get("longitude")));
            double l4 = Math.min(Math.min(Double.parseDouble((String) rails.get(0).get("longitude")), Double.parseDouble((String) rails.get(1).get("longitude"))),
                    Double.parseDouble((String) rails.get(2).get("longitude")));
            latLngcenter = new LatLng(l2 + (l1 - l2) / 2, l4 + (l3 - l4) / 2);
        }
        return latLngcenter;
    }
}
