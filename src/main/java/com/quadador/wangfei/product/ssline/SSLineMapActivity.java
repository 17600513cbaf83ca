/*
 * Shows a searchable bus line on an AMap map and tracks its vehicles live. A keyword search fills
 * a drop-down of matching lines. Picking one clears the map and fetches that line's route points
 * and stations, which are drawn as a red polyline with start, end and intermediate station
 * markers. The first successful line fetch also obtains the map and registers this activity as
 * marker-click, info-window and location-source handler. A Handler-driven Runnable then polls
 * vehicle positions for the current uuid every 10 seconds and replaces the previous bus markers
 * each time. Polling is cancelled on stop, on destroy or when a new line loads, and is rescheduled
 * on resume.
 */
package com.quadador.wangfei.product.ssline;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.ImageShowActivity;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SSLineMapActivity extends Activity implements
        AMap.OnMarkerClickListener,AMap.OnInfoWindowClickListener,
        AMap.InfoWindowAdapter,AMapLocationListener,LocationSource{

    /**
     * Null until the first successful line query fetches it from mapView, so drawing only happens
     * after a line has loaded.
     */
    private AMap aMap;
    private MapView mapView;

    private TextView tv_qzdxx,tv_title;
    private ImageButton	leftButton;

    /**
     * Route geometry of the selected line, in drawing order; each entry's "latitude" and
     * "longitude" values are parsed from their string form.
     */
    private List<Map<String, Object>> v_line_point;
    /**
     * Stations of the selected line; besides coordinates, entries carry "name", used as the marker
     * snippet, and "site_img", read when an info window is tapped.
     */
    private List<Map<String, Object>> v_line_station_point;

    /**
     * Created while the activity is constructed on the main thread, so the polling Runnable posted
     * to it runs on the UI looper.
     */
    private Handler handler = new Handler();
    /**
     * The single polling task for the current line; it is replaced for each new line, and removing
     * it from handler is what stops the 10-second cycle.
     */
    private Runnable runnable;
    /**
     * Identifier of the tracked line, set from the query response and sent by realtimeline on
     * every poll.
     */
    private String uuid ="";

    //查询窗口
    private EditText mTView;
    private Button query;
    private String keywords = "";
    private LinearLayout search;

    /**
     * The popup and its adapter are rebuilt on every successful search; sslines holds the latest
     * results, each with "name" and "uuid".
     */
    private SpinerPopWindow mSpinerPopWindow;
    private SpinerAdapter mAdapter;
    private List<Map<String,String>> sslines = new ArrayList<Map<String,String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置layout布局
        setContentView(R.layout.ssline_select);
        mapView = (MapView) findViewById(R.id.map);
        // Only the MapView lifecycle starts here; the AMap object itself is not fetched until a
        // line has been loaded.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_qzdxx = (TextView) findViewById(R.id.tv_qzdxx);

        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SSLineMapActivity.this.finish();
            }
        });
        tv_title.setText("附近公交");

        tv_qzdxx.setText("");
        /*
         * 下来按钮的控制事件
         */
        mTView = (EditText) findViewById(R.id.tv_value);
        query = (Button) findViewById(R.id.bt_query);
        search = (LinearLayout) findViewById(R.id.li_search);
        // The keyword is read when the button is clicked and passed to the server as typed, even
        // when it is empty.
        query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keywords = mTView.getText().toString();
                showsslines(keywords);
            }
        });
    }

    /*
    *获取实时线路
    */
    public void showsslines(String keywords){
        // TreeMap keeps the request parameters sorted by key (v_act, v_keywords, v_mid) before
        // CommonUtil.getUrl turns them into the query string.
        final Map map = new TreeMap();
        map.put("v_act","v_showSSLine");
        map.put("v_mid", "10001");
        map.put("v_keywords", keywords);
        String url = CommonUtil.iterserver+"?"+CommonUtil.getUrl(map);
        HttpUtils
                .getClient()
                .url(url)
                .onExecute(new StringCallBack() {

                    @Override
                    public void onFailed(Throwable status) {
                        HttpUtils.showToast(SSLineMapActivity.this,
                                HttpUtils.getErrMsgStr(status
                                        .getMessage()));
                    }

                    @Override
                    public void onSucceed(String response) {
                        Map result = JSON
                                .parseObject(
                                        response,
                                        new TypeReference<Map<String, Object>>() {
                                        });
                        // Only status "00" counts as success; any other status shows the server's
                        // v_scontent text as a toast.
                        if("00".equals(result.get("v_status"))){
                            // v_data is cast unchecked to a list of maps with at least "name" and
                            // "uuid"; a different shape only fails when an item is read.
                            sslines = (List<Map<String,String>>) (result.get("v_data"));
                            mAdapter = new SpinerAdapter(
                                    SSLineMapActivity.this, sslines);
                            mAdapter.refreshData(sslines, 0);
                            // A new popup is built on each search, sized to the search bar's
                            // current width and anchored directly below it.
                            mSpinerPopWindow = new SpinerPopWindow(
                                    SSLineMapActivity.this);
                            mSpinerPopWindow.setAdatper(mAdapter);
                            mSpinerPopWindow.setWidth(search.getWidth());
                            mSpinerPopWindow.showAsDropDown(search);
                            mSpinerPopWindow
                                    .setItemListener(new SpinerAdapter.IOnItemSelectListener() {
                                        public void onItemClick(int pos) {
                                            if (pos >= 0
                                                    && pos <= sslines.size()) {
                                                String value = sslines.get(pos)
                                                        .get("name");
                                                mTView.setText(value.toString());
                                                if (aMap != null) {
                                                    // Clearing removes the previous line's polyline and
                                                    // markers before the newly picked line is fetched
                                                    // and drawn.
                                                    aMap.clear();
                                                }
                                                query(sslines.get(pos).get("uuid"));

                                            }
                                        }

                                    });
                        }else{
                            ToastUtils.makeText(SSLineMapActivity.this,
                                    result.get("v_scontent").toString(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                });
    }

    /*
    * 根据uuid查询线路
    */
    public void query(String uuid){
        final Map map = new TreeMap();
        map.put("v_act","v_showUUIDLine");
        map.put("v_mid", "10001");
        map.put("v_uuid", uuid);
        String url = CommonUtil.iterserver+"?"+CommonUtil.getUrl(map);
        HttpUtils
                .getClient()
                .url(url)
                .onExecute(new StringCallBack() {

                    @Override
                    public void onFailed(Throwable status) {
                        HttpUtils.showToast(SSLineMapActivity.this,
                                HttpUtils.getErrMsgStr(status
                                        .getMessage()));
                    }

                    @Override
                    public void onSucceed(String response) {
                        Map result = JSON
                                .parseObject(
                                        response,
                                        new TypeReference<Map<String, Object>>() {
                                        });
                        if("00".equals(result.get("v_status"))){
                            // v_data holds "linelxy" for route points, "linesxy" for stations and
                            // "uuid"; both lists replace the previous line's data before drawing.
                            Map data = (Map) result.get("v_data");
                            v_line_point = (List<Map<String, Object>>)(data.get("linelxy"));
                            v_line_station_point = (List<Map<String, Object>>)(data.get("linesxy"));
                            // The map is set up lazily on the first successful fetch; setUpMap
                            // also moves the camera to the first route point and applies the zoom
                            // level.
                            if (aMap == null) {
                                aMap = mapView.getMap();
                                setUpMap();
                            }
                            SSLineMapActivity.this.uuid = data.get("uuid").toString();
                            // 停止上一条线路的轮询
                            handler.removeCallbacks(runnable);
                            // Polling starts only for a non-empty uuid; the first poll runs 10 ms
                            // later and each run reschedules itself, so only removing the pending
                            // post ends the cycle.
                            if(SSLineMapActivity.this.uuid!=null&&!"".equals(SSLineMapActivity.this.uuid)){
                                // 定时器定制，实时获取线路
                                runnable = new Runnable() {
                                    public void run() {
                                        // 实时线路
                                        realtimeline();
                                        //每10秒更新一次位置信息
                                        handler.postDelayed(this, 10*1000);
                                    }
                                };

                                handler.postDelayed(runnable,10);
                            }
                            showlines();
                        }else{
                            ToastUtils.makeText(SSLineMapActivity.this,
                                    result.get("v_scontent").toString(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                });
    }
    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // Registering this activity as location source means enabling the location layer below
        // leads the map to call activate, which starts the location client.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(false); // 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
        aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
        aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
        addMarkersToMap();// 往地图上添加marker

    }
    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        // After the MapView resumes, polling is rescheduled 100 ms later; any pending post is
        // removed first so only one polling chain runs.
        mapView.onResume();
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable,100);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Polling is not stopped on pause; it keeps running until onStop.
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
        // Removing the pending post after the map is destroyed means no further poll is scheduled.
        mapView.onDestroy();
        // 路线更新
        handler.removeCallbacks(runnable);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Stopping here halts polling while the activity is not visible; onResume schedules it
        // again.
        handler.removeCallbacks(runnable);
    }

    /**
     * 在地图上添加marker
     */
    private void addMarkersToMap() {
        // The camera centres on the first route point when one exists; with an empty route only
        // the zoom level is applied.
        if (v_line_point!=null&&v_line_point.size()>0) {
            double lat = Double.parseDouble(v_line_point.get(0).get("latitude").toString());
            double lng = Double.parseDouble(v_line_point.get(0).get("longitude").toString());
            // 移动到当前线路位置
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat, lng)));
        }
        // 绘制线路
        showlines();
        aMap.moveCamera(CameraUpdateFactory.zoomTo(13));//缩放级别

    }

    /**
     * 绘制线路图
     */
    private void showlines(){
        // Points are added in list order, so the polyline follows the route sequence; with no
        // route points the polyline has no points.
        PolylineOptions polylineOptions = new PolylineOptions();
        if (v_line_point!=null&&v_line_point.size()>0) {
            for (Map<String, Object> item : v_line_point) {
                double lat = Double.parseDouble(item.get("latitude").toString());
                double lng = Double.parseDouble(item.get("longitude").toString());
                LatLng point = new LatLng(lat, lng);
                polylineOptions.add(point);
            }
        }
        polylineOptions.width(10);
        polylineOptions.color(Color.RED);

        aMap.addPolyline(polylineOptions);
        // 绘制站点
        int indexi = 0;
        for(Map<String,Object> item:v_line_station_point){
            // A station is skipped when its latitude is missing or its longitude text is empty.
            if(item.get("latitude")!=null&&!"".equals(item.get("longitude").toString())){
                double lat = Double.parseDouble(item.get("latitude").toString());
                double lng = Double.parseDouble(item.get("longitude").toString());
                MarkerOptions markerOption =new MarkerOptions();
                if(indexi==0){
                    markerOption.icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.dir_start)); // 图标
                }else if(indexi==v_line_station_point.size()-1){
                    markerOption.icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.dir_end)); // 图标
                }else{
                    markerOption.icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.cbus)); // 图标
                }
                // The centre anchor puts the icon's midpoint on the station, and the station name
                // becomes the snippet that render shows.
                markerOption.position(new LatLng(lat, lng)).anchor(0.5f, 0.5f)
                        .snippet(item.get("name").toString())
                        .draggable(true);
                indexi++;
                // Attaching the station map to its marker lets onInfoWindowClick read site_img
                // later.
                aMap.addMarker(markerOption).setObject(item);
            }
        }
    }

    /*
	 * 实时线路接口
	 */
    private ArrayList<Marker> marks = new ArrayList<Marker>();
    /**
     * Polls the vehicle positions of the line in uuid; the markers it adds are kept in marks so
     * the next successful poll can remove them first.
     */
    private void realtimeline(){

        final Map map = new TreeMap();
        map.put("v_act","v_realtimelinegps");
        map.put("v_mid", "10001");
        map.put("v_uuid", uuid);
        map.put("v_show","1");
        String url = CommonUtil.iterserver+"?"+CommonUtil.getUrl(map);

        HttpUtils
                .getClient()
                .url(url)
                .onExecute(new StringCallBack() {

                    @Override
                    public void onFailed(Throwable status) {
                        HttpUtils.showToast(SSLineMapActivity.this,
                                HttpUtils.getErrMsgStr(status
                                        .getMessage()));
                    }

                    @Override
                    public void onSucceed(String response) {
                        Map result = JSON
                                .parseObject(
                                        response,
                                        new TypeReference<Map<String, Object>>() {
                                        });
                        // A non-success status is ignored here without a toast, unlike the search
                        // and line queries, so the previous bus markers stay in place.
                        if("00".equals(result.get("v_status"))){
                            Map data = (Map) result.get("v_data");
                            List<Map<String, Object>> v_current_bus_point = (List<Map<String, Object>>)(data.get("v_current_bus_point"));
                            // Old markers are removed before new ones are added, so only the
                            // latest positions show; three buses followed by two means three
                            // removed and two added.
                            if (marks != null && marks.size() > 0) {
                                for (int i = 0; i < marks.size(); i++) {
                                    marks.get(i).remove();
                                }
                                marks= new ArrayList<Marker>();
                            }
                            for (int i  = 0;i<v_current_bus_point.size();i++) {
                                Map<String, Object> item = v_current_bus_point.get(i);
                                MarkerOptions aMarkerOption = new MarkerOptions();
                                // Vehicle entries use "v_latitude" and "v_longitude" keys, unlike
                                // the route and station entries.
                                double lat = Double.parseDouble(item.get("v_latitude").toString());
                                double lng = Double.parseDouble(item.get("v_longitude").toString());
                                aMarkerOption.position(new LatLng(lat, lng));
                                aMarkerOption.anchor(0.5f,0.5f);
                                // 定制公车样式
                                aMarkerOption
                                        .icon(BitmapDescriptorFactory
                                                .fromResource(R.drawable.noarrive));
                                Marker  marker = aMap.addMarker(aMarkerOption);
                                marks.add(marker);
                            }
                        }
                    }

                });

    }
    /**
     * marker到达动画
     */
    private Marker marker2;
    /**
     * Only a marker equal to marker2 gets the jump animation; returning false leaves the click
     * unconsumed so the map's default handling still runs.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        if (marker.equals(marker2)) {
            if (aMap != null) {
                jumpPoint(marker);
            }
        }
        return false;
    }

    /**
     * marker 跳跃效果
     */
    public void jumpPoint(final Marker marker) {
        // A local Handler, separate from the polling field, drives the frames, so removing the
        // polling task never cancels this animation.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = aMap.getProjection();
        // The start point is the screen position of CommonUtil.BEIJING shifted 100 pixels up,
        // converted back to a LatLng; the animation then runs for 1500 ms.
        Point startPoint = proj.toScreenLocation(CommonUtil.BEIJING);
        startPoint.offset(0, -100);
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 1500;

        final Interpolator interpolator = new BounceInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // t is the bounce-interpolated share of elapsed time; at t = 0 the marker sits at
                // startLatLng, at t = 1 exactly on CommonUtil.BEIJING, and t = 0.5 puts it midway.
                float t = interpolator.getInterpolation((float) elapsed
                        / duration);
                double lng = t * CommonUtil.BEIJING.longitude + (1 - t)
                        * startLatLng.longitude;
                double lat = t * CommonUtil.BEIJING.latitude + (1 - t)
                        * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                // Frames repost every 16 ms, about 60 per second, until the interpolated value
                // reaches 1.
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    // 自定义 infowindow 窗口

    @Override
    public void onInfoWindowClick(Marker marker) {
        // The station rides on its marker; the bus markers carry none.
        Map<String,Object> station = (Map<String,Object>) marker.getObject();
        // A non-empty site_img opens ImageShowActivity with that value as the "url" extra;
        // otherwise a toast reports that no station information exists.
        if(station!=null&&!"".equals(station.get("site_img").toString())){
            //定义Intent对象，跳转到另一个Activity
            Intent intent = new Intent(SSLineMapActivity.this, ImageShowActivity.class);
            //使用Intent对象封装要传递的数据
            intent.putExtra("url", station.get("site_img").toString());
            //启动Activity组件
            startActivity(intent);
        }else{
            ToastUtils.makeText(SSLineMapActivity.this,
                    "暂无站点信息", Toast.LENGTH_SHORT)
                    .show();
        }

    }

    /**
     * Inflates the contents layout and fills its title and snippet through render.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getInfoContents(Marker marker) {
        View infoContent = getLayoutInflater().inflate(
                R.layout.custom_info_contents, null);
        render(marker, infoContent);
        return infoContent;
    }

    /**
     * Inflates a fresh custom_info_window view for each marker and fills it through render.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getInfoWindow(Marker marker) {
        View infoWindow = getLayoutInflater().inflate(
                R.layout.custom_info_window, null);

        render(marker, infoWindow);
        return infoWindow;
    }

    /**
     * 自定义infowinfow窗口
     */
    public void render(Marker marker, View view) {
        // Null title or snippet becomes empty text; station markers set only a snippet, their
        // name, so the title line is blank and the name shows in black at size 20.
        String title = marker.getTitle();
        TextView titleUi = ((TextView) view.findViewById(R.id.title));
        if (title != null) {
            SpannableString titleText = new SpannableString(title);
            titleText.setSpan(new ForegroundColorSpan(Color.RED), 0,
                    titleText.length(), 0);
            titleUi.setTextSize(15);
            titleUi.setText(titleText);

        } else {
            titleUi.setText("");
        }
        String snippet = marker.getSnippet();
        TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
        if (snippet != null) {
            SpannableString snippetText = new SpannableString(snippet);
            snippetText.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
                    snippetText.length(), 0);
            snippetUi.setTextSize(20);
            snippetUi.setText(snippetText);
        } else {
            snippetUi.setText("");
        }
    }

    /*********************************************************************************************/
    //显示自己所在位置

    private OnLocationChangedListener mListener;
    /**
     * The location client is created lazily in activate and torn down in deactivate; mListener is
     * the map's callback that receives each fix.
     */
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes arriving after deactivate are dropped because mListener is null by then.
        if (mListener != null) {
            mListener.onLocationChanged(amapLocation);
        }
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // The client is built at most once per activation; a repeated activate while it runs only
        // swaps the listener. It starts in high-accuracy mode.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }
    @Override
    public void deactivate() {
        mListener = null;
        // Stopping, destroying and then nulling the client means the next activate builds a new
        // one.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

}
