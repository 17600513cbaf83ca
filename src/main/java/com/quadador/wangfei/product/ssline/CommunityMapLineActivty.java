/*
 * Draws a bus line's route and stops on an AMap map and, when the line has a uuid, refreshes the
 * positions of its buses every ten seconds. onCreate reads the id extra and calls query once. The
 * response fills v_line_point and v_line_station_point, sets up the map on first use, and draws
 * the red route line and the stop markers. The polling runnable is built only inside that
 * response, and the visible flag together with onResume and onStop decides when it runs. The
 * activity is also the map's info window adapter and click listener, and a LocationSource that
 * passes AMap location fixes to the map.
 */
package com.quadador.wangfei.product.ssline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnInfoWindowClickListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.frame.ImageShowActivity;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CommunityMapLineActivty extends Activity implements OnInfoWindowClickListener,InfoWindowAdapter,
		AMapLocationListener, LocationSource{
	private ImageButton leftButton ;
	private TextView tv_title;
	private TextView tv_qzdxx;
	private MapView mapView;
	private AMap aMap;
	/**
	 * Listener the map passes to activate; fixes from mlocationClient are forwarded to it until
	 * deactivate clears it.
	 */
	private OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	/**
	 * Polling task created in query; it stays null until a successful response arrives with a
	 * non-empty uuid.
	 */
	private Runnable runnable;
	/**
	 * True between onResume and onStop; query uses it to decide whether to start polling straight
	 * away.
	 */
	private boolean visible = false;
	private Handler handler = new Handler();
	private Marker marker2;
    /**
     * Route vertices, each a map with latitude and longitude values, drawn in order as the
     * polyline.
     */
    private List<Map<String,Object>> v_line_point;
    /**
     * Stops in route order; each map supplies latitude, longitude, name and site_img and is
     * attached to its marker.
     */
    private List<Map<String,Object>> v_line_station_point;
	private String uuid ="";
	private String id = "";
    /**
     * Bus markers from the last realtimeline response; they are removed and rebuilt on each
     * refresh.
     */
    private ArrayList<Marker> marks = new ArrayList<Marker>();;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ssline_community);
		// getExtras() must return non-null here; the id is sent as v_oid to fetch the line.
		id =  getIntent().getExtras().getString("id");
		mapView = findViewById(R.id.map);
		// The MapView must receive the activity's lifecycle calls, starting with onCreate, before
		// the map is used.
		mapView.onCreate(savedInstanceState);
		leftButton =  findViewById(R.id.leftButton);
		tv_title = findViewById(R.id.tv_title);
		tv_qzdxx = findViewById(R.id.tv_qzdxx);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommunityMapLineActivty.this.finish();
			}
		});
		tv_title.setText("线路路由");
		// Stays blank until query sets it to the line name.
		tv_qzdxx.setText("");
		this.query();
	}

	public void query(){
		String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
		if( "".equals(v_uid) || "".equals(v_tel) ){
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("type","finish");
			startActivity(intent);
		}else{
			Map treeMap = new TreeMap();
			treeMap.put("v_act", "v_busline");
			treeMap.put("v_mid", "10001");
			treeMap.put("v_tel", v_tel);
			treeMap.put("v_uid", v_uid);
			treeMap.put("v_oid", id);
			String urlStr = CommonUtil.iterserver + "?" + CommonUtil.getUrl(treeMap);
			HttpUtils.getClient().url(urlStr).onExecute(
					new StringCallBack() {
						@Override
						public void onSucceed(String result) {
							Map<String,Object> jlist =  JSON.parseObject(result,  new TypeReference<Map<String,Object>>(){});
							Object v_status = jlist.get("v_status");
							if("00".equals(v_status)){
								Map<String,Object> v_data = (Map<String,Object>)jlist.get("v_data");
								tv_qzdxx.setText(v_data.get("linename").toString());
								v_line_point =  (List<Map<String,Object>>)v_data.get("linelxy");
								v_line_station_point =  (List<Map<String,Object>>)v_data.get("linesxy");
								// Map setup runs only once, on the first successful response and
								// after the point lists are set, because addMarkersToMap needs
								// them to centre the camera.
								if (aMap == null) {
									aMap = mapView.getMap();
									setUpMap();
								}
								// uuid identifies the vehicles to track; polling is set up only
								// when it is non-empty.
								uuid = v_data.get("uuid").toString();
								if(uuid!=null && !"".equals(uuid)) {
									runnable = new Runnable() {
										@Override
										public void run() {
											realtimeline();
											// The task reposts itself, so a single start gives a
											// refresh every 10000 ms until removeCallbacks is
											// called.
											handler.postDelayed(this, 10000);
										}
									};
									// If the response arrives while the screen is visible, polling
									// starts after 10 ms; otherwise onResume starts it later.
									if (visible) {
										handler.postDelayed(runnable, 10);
									}
								}
								showlines();
							}else{
								// On a failed status, the server's v_scontent message is shown as
								// a toast.
								ToastUtils.makeText(CommunityMapLineActivty.this, jlist.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
							}
						}
						@Override
						public void onFailed(Throwable t) {
							HttpUtils.showToast(CommunityMapLineActivty.this, HttpUtils.getErrMsgStr(t.getMessage()));
						}

					});
		}
	}

	private void setUpMap() {
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 隐藏默认定位按钮
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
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
		mapView.onResume();
		visible = true;
		// Removing the task first keeps only one polling chain running when onResume repeats;
		// polling then restarts 100 ms later.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 100);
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
		handler.removeCallbacks(runnable);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clearing visible means a query response that arrives while the screen is stopped does
		// not start polling.
		visible = false;
		handler.removeCallbacks(runnable);
	}

	/**
	 * Centres the camera on the first route vertex when there is one, draws the route, then zooms
	 * to level 13.
	 */
	private void addMarkersToMap() {
		if(v_line_point != null && v_line_point.size()>0){
			double la = Double.parseDouble(v_line_point.get(0).get("latitude").toString());
			double lg = Double.parseDouble(v_line_point.get(0).get("longitude").toString());
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(la,lg)));
		}

		showlines();
		aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
	}

	/**
	 * Adds a red polyline, 10 px wide, through all route vertices in order, then one marker per
	 * stop. A stop is drawn only if its latitude is non-null and its longitude is non-empty. index
	 * counts only the stops that are drawn: with four stops, all drawn, index 0 gets dir_start,
	 * index 3 gets dir_end, and indexes 1 and 2 get cbus.
	 */
	private void showlines(){
		PolylineOptions polylineOptions = new PolylineOptions();
		if(v_line_point != null && v_line_point.size()>0) {
			for (Map<String,Object> s : v_line_point) {
				double la = Double.parseDouble(s.get("latitude").toString());
				double lg = Double.parseDouble(s.get("longitude").toString());
				polylineOptions.add(new LatLng(la, lg));
			}
		}
		polylineOptions.width(10);
		polylineOptions.color(Color.RED );
		aMap.addPolyline(polylineOptions);
		int index = 0;
		for(Map<String,Object> s : v_line_station_point){
            if(s.get("latitude")!=null && !"".equals(s.get("longitude").toString())){
                double la = Double.parseDouble(s.get("latitude").toString());
                double lg = Double.parseDouble(s.get("longitude").toString());
                MarkerOptions markerOption = new MarkerOptions();
                if(index == 0){
                    markerOption.icon(BitmapDescriptorFactory.fromResource( R.drawable.dir_start ));
                }else {
                    if(index == v_line_station_point.size()-1){
                        markerOption.icon(BitmapDescriptorFactory.fromResource( R.drawable.dir_end ));
                    }else{
                        markerOption.icon(BitmapDescriptorFactory.fromResource( R.drawable.cbus ));
                    }
                }
                // The stop's name becomes the snippet that render shows, and the stop map itself
                // becomes the marker's object for onInfoWindowClick.
                markerOption.position(new LatLng(la, lg)).
                        anchor(0.5f, 0.5f).
                        snippet(s.get("name").toString()).
                        draggable(true);
                index++;
                aMap.addMarker(markerOption).setObject(s);
            }
		}

	}

	/**
	 * 刷新车辆实时位置
	 */
	private void realtimeline() {
		// Fetches the current bus positions for uuid with v_realtimelinegps, sending v_show as
		// "1".
		Map treeMap = new TreeMap();
		treeMap.put("v_act", "v_realtimelinegps");
		treeMap.put("v_mid", "10001");
		treeMap.put("v_uuid", uuid);
		treeMap.put("v_show", "1");
		String urlStr = CommonUtil.iterserver + "?" + CommonUtil.getUrl(treeMap);
		HttpUtils.getClient().url(urlStr).onExecute(new StringCallBack() {
			@Override
			public void onSucceed(String result) {
				Map<String,Object> jlist =  JSON.parseObject(result,  new TypeReference<Map<String,Object>>(){});
				Object v_status = jlist.get("v_status");
				if("00".equals(v_status)){
					Map<String,Object> v_data = (Map<String,Object>)jlist.get("v_data");
					List<Map<String,Object>> v_current_bus_point = (List<Map<String,Object>>)v_data.get("v_current_bus_point");
                    // On a "00" reply, the old bus markers are removed from the map before the
                    // list is replaced, so each refresh shows only the latest positions.
                    if(marks != null && marks.size()>0){
                        for( int i = 0;i < marks.size(); i++){
                            Marker marker= marks.get(i);
                            marker.remove();
                        }
                        marks = new ArrayList<Marker>();
                    }
					// Adds one noarrive marker per entry in v_data.v_current_bus_point, centred on
					// its v_latitude and v_longitude. These markers get no object.
					for(int i = 0; i<v_current_bus_point.size(); i++){
						Map<String,Object> bus = v_current_bus_point.get(i);
						MarkerOptions markerOption = new MarkerOptions();
						double la = Double.parseDouble(bus.get("v_latitude").toString());
						double lg = Double.parseDouble(bus.get("v_longitude").toString());
						markerOption.position(new LatLng(la,lg));
						markerOption.anchor(0.5f, 0.5f);
						markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.noarrive));
						Marker marker = aMap.addMarker(markerOption);
						marks.add(marker);
					}
				}
			}
			@Override
			public void onFailed(Throwable t) {
				HttpUtils.showToast(CommunityMapLineActivty.this, HttpUtils.getErrMsgStr(t.getMessage()));

			}

		});
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// The station rides on its marker; the bus markers carry none.
		Map<String,Object> station = (Map<String,Object>) marker.getObject();
		// A stop with a non-empty site_img opens ImageShowActivity with that URL; otherwise a "no
		// stop information" toast is shown.
		if(station!=null && !"".equals(station.get("site_img").toString())) {
			Intent intent = new Intent(this, ImageShowActivity.class);
			intent.putExtra("url", station.get("site_img").toString());
			startActivity(intent);
		}else{
			ToastUtils.makeText(this, "暂无站点信息", Toast.LENGTH_SHORT).show();
		}
	}
	@SuppressLint("InflateParams")
	@Override
	public View getInfoContents(Marker marker) {
		// Both adapter methods inflate a layout and fill it through render. With a null parent,
		// the inflated view gets no layout params.
		View infoContent = getLayoutInflater().inflate(
				R.layout.custom_info_contents, null);
		render(marker, infoContent);
		return infoContent;
	}
	@SuppressLint("InflateParams")
	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = getLayoutInflater().inflate(
				R.layout.custom_info_window, null);

		render(marker, infoWindow);
		return infoWindow;
	}
	/**
	 * 自定义infowindow窗口
	 */
	public void render(Marker marker, View view) {
		// Neither kind of marker built here sets a title, so the title view is emptied. The
		// snippet, the stop name, is drawn in black at size 20; a title would be drawn in red at
		// size 15.
		String title = marker.getTitle();
		TextView titleUi =  view.findViewById(R.id.title);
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
		TextView snippetUi =  view.findViewById(R.id.snippet);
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
	/**
	 * 定位变化时回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (mListener != null) {
			mListener.onLocationChanged(amapLocation);
		}
	}


	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// The client is created and started only while none exists, in high-accuracy mode, and it
		// delivers fixes to onLocationChanged.
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			mlocationClient.setLocationListener(this);
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();
		}
	}


	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			// The client is stopped, destroyed and set to null, so a later activate builds a new
			// one.
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}
}
