/*
 * Shows one nearby bus line on a map and keeps its bus positions current. The intent's "map" extra
 * supplies a uuid that query() sends to the server, and the reply's line and station coordinates
 * fill two lists that setUpMap and showlines draw as a red polyline with start, end and middle
 * station markers. When the reply also carries a line uuid, a runnable calls realtimeline() every
 * 10 seconds to replace the bus markers. The lifecycle methods start that loop on resume and
 * cancel it on stop and destroy. The activity is also the map's location source, info window
 * adapter and click listener, so tapping a station's info window opens its image.
 */
package com.quadador.wangfei.discuss;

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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnInfoWindowClickListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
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

/**
 * 附近公交地图：画出线路和停靠站点，并定时刷新实时车辆位置
 */
public class NearMapActivity extends Activity implements OnMarkerClickListener,OnInfoWindowClickListener,InfoWindowAdapter,AMapLocationListener,LocationSource {

	
	private MapView mapView;
	private AMap aMap;
	/**
	 * Set by activate() and cleared by deactivate(); onLocationChanged forwards location fixes
	 * only while it is non-null.
	 */
	private OnLocationChangedListener mListener;
	/**
	 * Created lazily in activate(), so a repeated activate() while a client exists starts no
	 * second client; deactivate() destroys it and sets it back to null.
	 */
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	private ImageButton leftButton;
	//线路经纬度
	private List<Map<String,Object>>  v_line_point; 
	//线路站点经纬度
	private List<Map<String,Object>>  v_line_station_point; 
	private TextView tv_title,tv_qzdxx;
	/**
	 * Row handed over by NearbyActivity under the "map" extra; its "name" fills the subtitle and
	 * its "uuid" keys the first request.
	 */
	private Map<String,Object> mapinfo;
	private Handler handler = new Handler(); 
	/**
	 * Built only after query() receives a non-empty line uuid; until then it stays null.
	 */
	private Runnable runnable;
	/**
	 * Line uuid taken from the first reply and reused by every realtimeline() request.
	 */
	private String uuid = "";
	/**
	 * True between onResume and onStop; query() checks it to decide whether to start polling as
	 * soon as its reply arrives.
	 */
	private boolean visible = false;
	private Marker  marker2;
	/**
	 * Bus markers from the latest real-time reply, removed and replaced on each refresh so only
	 * one set of bus positions is shown.
	 */
	private ArrayList<Marker> marks =  new ArrayList<Marker>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.direct_map);
		mapView = (MapView) findViewById(R.id.map);
		// The MapView must receive the activity's lifecycle calls; onResume, onPause,
		// onSaveInstanceState and onDestroy below forward the rest.
		mapView.onCreate(savedInstanceState);// 此方法必须调用

		mapinfo = (Map<String, Object>) getIntent().getSerializableExtra("map");
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_qzdxx = (TextView) findViewById(R.id.tv_qzdxx);
		
		leftButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tv_title.setText("附近公交");
		
		tv_qzdxx.setText(mapinfo.get("name").toString());
		
		// Map setup waits for the server reply, because the camera position and the overlays need
		// the line coordinates.
		query();
	}
	
	public void query() {
		
		
		// A TreeMap hands the parameters to CommonUtil.getUrl sorted by key: v_act, v_mid, v_uuid.
		Map<String,String> transmap = new TreeMap<String,String>();
		transmap.put("v_act", "v_nearGPS");
		transmap.put("v_mid", "10001");
		transmap.put("v_uuid", mapinfo.get("uuid").toString());
		
		
		String result = CommonUtil.getUrl(transmap);
		
		String resulturl = CommonUtil.iterserver+"?"+result;
		
		HttpUtils.getClient().url(resulturl).onExecute(new StringCallBack() {
			
			@Override
			public void onSucceed(String body) {
								
				Map<String,Object> bodymap = JSON.parseObject(body, new TypeReference<Map<String,Object>>(){});
				Object v_status = bodymap.get("v_status");
				
				// Status "00" marks success; any other status shows the server's v_scontent text
				// as a toast.
				if ("00".equals(v_status)) {
					
					Map<String,Object> temp = (Map<String,Object>) bodymap.get("v_data");
					
					// linelxy holds the polyline's points and linesxy the stations, each a map
					// with latitude and longitude values.
					v_line_point= (List<Map<String,Object>>) temp.get("linelxy");
					v_line_station_point=(List<Map<String,Object>>) temp.get("linesxy");
					//实例化地图对象
					//初始化地图
					if(aMap==null){
						// The map is fetched and configured only on the first successful reply, so
						// listeners, camera and zoom are set once.
						aMap = mapView.getMap();
						setUpMap();
					}
					
					//添加实时线路信息
				    uuid = temp.get("uuid").toString();
					
				    // Polling starts only when the reply names a line uuid; each run fetches bus
				    // positions and then reschedules itself 10000 ms later, so refreshes come
				    // every 10 seconds until removeCallbacks cancels them.
				    if(uuid!=null&&!"".equals(uuid)){
				    	runnable = new Runnable() {    
						     @Override    
						     public void run() {    
				    	     realtimeline();    
				    	     handler.postDelayed(this, 10000);    
						     }    
				    	   }; 
				    	// If the activity is already resumed when the reply arrives, onResume has
				    	// already run, so polling is started here after 10 ms; otherwise the next
				    	// onResume starts it.
				    	if (visible) {
				    		handler.postDelayed(runnable, 10);    
				    	}
				       }
				     
				    //添加路径
					showlines();
					
				}else{
					ToastUtils.makeText(NearMapActivity.this, bodymap.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
				}
				
			}
			
			@Override
			public void onFailed(Throwable throwable) {
				// Network errors are turned into a readable message by HttpUtils.getErrMsgStr and
				// shown as a toast.
				HttpUtils.showToast(NearMapActivity.this, HttpUtils.getErrMsgStr(throwable.getMessage()));
			}
		});
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		// Passing this makes the map call activate() and deactivate() below, which run the
		// location client that feeds the blue location dot.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏，并不是禁用定位功能
		
		aMap.setOnMarkerClickListener(this);// 添加点击marker监听事件
		aMap.setOnInfoWindowClickListener(this);// 添加显示infowindow监听事件
		aMap.setInfoWindowAdapter(this);// 显示自定义信息窗口
		
		// Runs after the line lists are stored, so the camera can center on the first route point.
		addMarkersToMap();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		visible = true;
		// Removing first keeps a repeated resume from stacking two refresh loops; the 100 ms delay
		// starts the first refresh almost at once.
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
		// The refresh loop reposts itself on this handler, so it is cancelled here as well.
		handler.removeCallbacks(runnable);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// With visible false, a query() reply that arrives while stopped leaves the start of
		// polling to the next onResume.
		visible = false;
		handler.removeCallbacks(runnable);
	}
	
	private void addMarkersToMap() {
		
		// Centers on the first route point when there is one; the zoom of 13 is applied either
		// way.
		if(null!=v_line_point&&v_line_point.size()>0){
			double lat = Double.parseDouble(v_line_point.get(0).get("latitude").toString());
			double lon = Double.parseDouble(v_line_point.get(0).get("longitude").toString());
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat, lon)));
		}
		showlines();
		float zoom = 13.0f;
		aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
	} 
	
	private void showlines() {
		PolylineOptions polylineOptions =new PolylineOptions();;
		// With no route points, the polyline is added with no points.
		if(null!=v_line_point&&v_line_point.size()>0){
			for (Map<String, Object> point : v_line_point) {
				double lat = Double.parseDouble(point.get("latitude").toString());
				double lon = Double.parseDouble(point.get("longitude").toString());
				polylineOptions.add(new LatLng(lat, lon));
			}
		}
		
		polylineOptions.width(5);
		polylineOptions.color(Color.RED);
		aMap.addPolyline(polylineOptions);
		
			
			// h counts only the stations actually drawn, so stations skipped for blank coordinates
			// do not use up an index.
			int h = 0;
			for (Map<String, Object> point : v_line_station_point) {
				// Stations with a missing or empty latitude or longitude get no marker.
				if(point.get("latitude")==null||point.get("longitude")==null||"".equals(point.get("latitude").toString())||"".equals(point.get("longitude").toString())){
					
				}else{
					
					double lat = Double.parseDouble(point.get("latitude").toString());
					double lon = Double.parseDouble(point.get("longitude").toString());
					//添加marker
					MarkerOptions marker = new MarkerOptions();
					
					// The first drawn station gets the start icon, the one whose count equals the
					// list's last index gets the end icon, and the rest get the bus-stop icon;
					// with 5 valid stations, h=0 is start, h=4 is end and h=1..3 are stops. If a
					// station is skipped, h never reaches size-1 and no station gets the end icon.
					if(h==0){
						
						marker.icon(BitmapDescriptorFactory.
						fromResource(R.drawable.dir_start));
					}else if(h==v_line_station_point.size()-1){
						marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.dir_end));
					}else{
						marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.cbus));
					}
					
					
					// The station name becomes the snippet that render() shows in the info window;
					// anchor 0.5,0.5 centers the icon on the coordinate.
					marker.position(new LatLng(lat,lon)).anchor(0.5f, 0.5f).snippet(point.get("name").toString()).draggable(true);
					
					h++;
					// The station map is attached to the marker so onInfoWindowClick can read its
					// site_img.
					aMap.addMarker(marker).setObject(point);
				}
		}
	}
	
	//获取当前实时信息点
	private void realtimeline(){
		
		
		// Requests the current bus positions for the uuid stored by query(), with v_show set to 1.
		Map<String,String> transmap = new TreeMap<String,String>();
		transmap.put("v_act", "v_realtimelinegps");
		transmap.put("v_mid", "10001");
		transmap.put("v_uuid", uuid);
		transmap.put("v_show", "1");
		
		
		String result = CommonUtil.getUrl(transmap);
		
		String resulturl = CommonUtil.iterserver+"?"+result;
		
		HttpUtils.getClient().url(resulturl).onExecute(new StringCallBack() {
			
			@Override
			public void onSucceed(String body) {
								
				Map<String,Object> bodymap = JSON.parseObject(body, new TypeReference<Map<String,Object>>(){});
				Object v_status = bodymap.get("v_status");
				
				// A non-"00" status is ignored here, leaving the previous bus markers in place
				// until the next tick.
				if ("00".equals(v_status)) {
					
					Map<String,Object> data = (Map<String,Object>) bodymap.get("v_data");
					
					// One map per bus, each read through its v_latitude and v_longitude values.
					List<Map<String,Object>> temp = (List<Map<String,Object> >) data.get("v_current_bus_point");
					
					
					// Old bus markers are removed from the map before the new ones are added, so
					// each refresh replaces rather than accumulates; a reply with an empty list
					// clears every bus.
					if(null!=marks&&marks.size()>0){
						for (int i = 0; i < marks.size(); i ++) {
							Marker marker1 = marks.get(i);
							marker1.remove();
						}
						marks = new ArrayList<Marker>();
					}
					
					for (int i = 0; i < temp.size(); i ++) {
						
						Map<String,Object> temppoint = temp.get(i);
						MarkerOptions markerOptions = new MarkerOptions();  
						double lat =  Double.parseDouble(temppoint.get("v_latitude").toString());
						double log =  Double.parseDouble(temppoint.get("v_longitude").toString());
						markerOptions.position(new LatLng(lat, log));
						markerOptions.anchor(0.5f, 0.5f);
						markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.noarrive));
						// The returned Marker is kept in marks so the next refresh can remove it;
						// bus markers carry no attached object, unlike stations.
						Marker marker = aMap.addMarker(markerOptions);
						
						marks.add(marker);
						
						
					}
					
					
				}
				
			}
			
			@Override
			public void onFailed(Throwable throwable) {
				HttpUtils.showToast(NearMapActivity.this, HttpUtils.getErrMsgStr(throwable.getMessage()));
			}
		});
	}

	/**
	 * marker点击时跳动一下
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Only the marker held in marker2 is animated.
		if (marker.equals(marker2)) {
			if (aMap != null) {
				jumpPoint(marker);
			}
		}

		// Returning false lets the map carry on with its default click handling, such as showing
		// the info window.
		return false;
	}

	/**
	 * 动画效果,marker坠落
	 * 
	 * @param marker
	 */
	public void jumpPoint(final Marker marker) {
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		Projection proj = aMap.getProjection();
		// The start point is CommonUtil.BEIJING moved 100 screen pixels up, so the marker drops
		// from above onto that coordinate.
		Point startPoint = proj.toScreenLocation(CommonUtil.BEIJING);
		startPoint.offset(0, -100);
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final long duration = 1500;

		final Interpolator interpolator = new BounceInterpolator();
		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				// Elapsed time over 1500 ms gives the input fraction (at 750 ms it is 0.5); the
				// BounceInterpolator turns it into t, and the position is blended linearly from
				// startLatLng at t=0 to CommonUtil.BEIJING at t=1.
				float t = interpolator.getInterpolation((float) elapsed / duration);
				double lng = t * CommonUtil.BEIJING.longitude + (1 - t) * startLatLng.longitude;
				double lat = t * CommonUtil.BEIJING.latitude + (1 - t) * startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				// Frames are reposted every 16 ms until the interpolated value reaches 1.0.
				if (t < 1.0) {
					handler.postDelayed(this, 16);
				}
			}
		});
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// The station rides on its marker; the bus markers carry none.
		Map<String, Object> station = (Map<String, Object>) marker.getObject();
		// A station with a non-empty site_img opens ImageShowActivity with that url; a marker with
		// no attached station, such as a bus, falls through to the toast.
		if(station!=null&&!"".equals(station.get("site_img").toString())){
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
		// Both adapter methods inflate their own layout and fill it through render().
		View infoContent = getLayoutInflater().inflate(R.layout.custom_info_contents, null);
		render(marker, infoContent);
		return infoContent;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = getLayoutInflater().inflate( R.layout.custom_info_window, null);
		render(marker, infoWindow);
		return infoWindow;
	}

	public void render(Marker marker, View view) {

		String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		// Titles show in red at size 15 and snippets in black at size 20; a null value clears the
		// field, since station markers set only a snippet.
		if (title != null) {
			SpannableString titleText = new SpannableString(title);
			titleText.setSpan(new ForegroundColorSpan(Color.RED), 0, titleText.length(), 0);
			titleUi.setTextSize(15);
			titleUi.setText(titleText);
		} else {
			titleUi.setText("");
		}
		String snippet = marker.getSnippet();
		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
		if (snippet != null) {
			SpannableString snippetText = new SpannableString(snippet);
			snippetText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, snippetText.length(), 0);
			snippetUi.setTextSize(20);
			snippetUi.setText(snippetText);
		} else {
			snippetUi.setText("");
		}
	}

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// Fixes are passed on only while activate() has set a listener; after deactivate() they
		// are dropped.
		if (mListener != null) {
			mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
		}
		
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			mlocationClient.setLocationListener(this);// 定位回调
			mLocationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
			// 设置定位参数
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
			// Stopping and destroying the client, then setting it to null, lets a later activate()
			// build a fresh one.
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

}
