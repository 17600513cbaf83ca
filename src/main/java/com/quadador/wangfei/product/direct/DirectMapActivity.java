/*
 * Shows one bus line on an AMap map, built from the map passed as the "map" intent extra: the
 * route as a red polyline, the stations as markers that carry their own data, and, when the line
 * has a uuid, live bus positions. onCreate reads the extra, wires the map listeners and draws the
 * route. A Runnable on the shared handler then calls realtimeline every 30 seconds, and each
 * successful reply replaces the bus markers held in marks. The lifecycle methods pass through to
 * MapView and stop or restart the polling, and tapping a station's info window opens its image if
 * it has one.
 */
package com.quadador.wangfei.product.direct;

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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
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

public class DirectMapActivity extends Activity implements   AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter {
	private MapView mapView;
	private AMap aMap;
	private Map<String, Object> mapinfo;
	/**
	 * Each entry is read by its "latitude" and "longitude" keys, whose values are parsed with
	 * Double.parseDouble.
	 */
	private List<Map<String, Object>> v_line_point;//线路点坐标
	/**
	 * Entries also supply "name" for the marker title and "site_img" for onInfoWindowClick.
	 */
	private List<Map<String, Object>> v_line_station_point;//站点坐标
	private ImageButton leftButton;
	private TextView tv_title;
	private TextView tv_qzdxx;
	/**
	 * Shared by the polling Runnable and the lifecycle methods, so removeCallbacks here cancels
	 * any pending poll.
	 */
	private Handler handler =new Handler();
    private Runnable runnable;
    private String uuid="";
    /**
     * Bus markers from the latest poll, kept so that the next reply can remove them before drawing
     * new ones.
     */
    private ArrayList<Marker> marks=new ArrayList<Marker>();
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.direct_map);
		mapView = (MapView) findViewById(R.id.map);
		// MapView must receive the saved state before getMap is used.
		mapView.onCreate(arg0);// 此方法必须调用
		mapinfo = (Map<String, Object>) this.getIntent().getSerializableExtra("map");

		leftButton=(ImageButton) findViewById(R.id.leftButton);
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_qzdxx=(TextView) findViewById(R.id.tv_qzdxx);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DirectMapActivity.this.finish();
			}
		});
		tv_title.setText(mapinfo.get("name").toString());
		tv_qzdxx.setText("("+mapinfo.get("qszd").toString()+")");
		v_line_point=(List<Map<String, Object>>) mapinfo.get("linelxy");
		v_line_station_point=(List<Map<String, Object>>) mapinfo.get("linesxy");
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		// The polling Runnable is created only for a non-empty uuid; it runs after 10 ms and then
		// re-posts itself every 30 seconds.
		uuid=mapinfo.get("uuid").toString();
		if(uuid!=null&&!"".equals(uuid)){
			runnable=new Runnable() {
				
				@Override
				public void run() {
					realtimeline();
					handler.postDelayed(this, 30*1000);
				}
			};
			handler.postDelayed(runnable, 10);
		}
		showlines();
		
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.setOnMarkerClickListener(this);// 添加点击marker监听事件
		aMap.setOnInfoWindowClickListener(this);// 添加点击infowindow监听事件
		aMap.setInfoWindowAdapter(this);// 添加显示infowindow监听事件
		addMarkersToMap();// 往地图上添加marker
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// Removing before posting keeps a single poll chain, so returning from the background does
		// not start a second 30-second loop next to a running one.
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		handler.removeCallbacks(runnable);
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Polling stops while the screen is hidden and resumes in onResume.
		handler.removeCallbacks(runnable);
	}
	

	/** 在地图上添加marker */
	private void addMarkersToMap() {
		if(v_line_point!=null&&v_line_point.size()>0){
			// The value under "latitude" is LatLng's first (latitude) argument despite the local
			// names, and the same holds in showlines and realtimeline.
			double v_longitude =Double.parseDouble(v_line_point.get(0).get("latitude").toString());
			double v_latitude =Double.parseDouble(v_line_point.get(0).get("longitude").toString());
			LatLng latLng = new LatLng(v_longitude, v_latitude);
			// The camera centres on the first route point before zooming to level 13.
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
		}
		showlines();
		aMap.moveCamera(CameraUpdateFactory.zoomTo(13f));
	
	}
	/**
	 * 画线路
	 */
	private void showlines(){
		// With no route points the polyline is still added, just with no vertices.
		PolylineOptions lineOptions=new PolylineOptions();
		if(v_line_point!=null&&v_line_point.size()>0){
			for(Map<String, Object> info:v_line_point){
				double v_longitude =Double.parseDouble(info.get("latitude").toString());
				double v_latitude =Double.parseDouble(info.get("longitude").toString());
				LatLng latLng = new LatLng(v_longitude, v_latitude);
				lineOptions.add(latLng);
			}
		}
		lineOptions.width(5);  
		lineOptions.color(Color.RED); 
		aMap.addPolyline(lineOptions);
		
		// The counter advances only for stations that pass the coordinate check, but it is
		// compared with the full list size, so the end icon appears only when no earlier entry was
		// skipped. For example, 5 entries with one skipped give counts 0 to 3, and none of them
		// equals 4.
		int i=0;
		for(Map<String, Object> info:v_line_station_point){
			if(info.get("latitude")!=null&&!"".equals(info.get("longitude").toString())){
				double v_longitude =Double.parseDouble(info.get("latitude").toString());
				double v_latitude =Double.parseDouble(info.get("longitude").toString());
			    MarkerOptions stationdesc = new MarkerOptions();
			    if(i==0){
			    	stationdesc.icon(BitmapDescriptorFactory.fromResource(R.drawable.dir_start));
			    }else if(i==v_line_station_point.size()-1){
			    	stationdesc.icon(BitmapDescriptorFactory.fromResource(R.drawable.dir_end));
			    }else{
			    	stationdesc.icon(BitmapDescriptorFactory.fromResource(R.drawable.cbus));
			    }
			    stationdesc.position(new LatLng(v_longitude, v_latitude))
						.anchor(0.5f, 0.5f)
						 .title(info.get("name").toString())
						.draggable(true);
				i++;
				// 在地图上添加marker
				aMap.addMarker(stationdesc).setObject(info);
			}
		}
	}
	
	/**
	 * 实时线路
	 */
	private void realtimeline(){
		// A TreeMap orders the parameters by key: v_act, v_mid, v_show, v_uuid.
		Map<String, Object> param = new TreeMap<String, Object>();
		param.put("v_act", "v_realtimelinegps");//接口名
		param.put("v_mid", "10001");
		param.put("v_uuid", uuid);
		param.put("v_show", "1");	
		String url =CommonUtil.iterserver+"?"+CommonUtil.getUrl(param);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack(){
			@Override
			public void onFailed(Throwable e) {
				HttpUtils.showToast(DirectMapActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
			}
			@Override
			public void onSucceed(String result) {
				Map info = JSON.parseObject(result,
						new TypeReference<Map<String, Object>>() {
				});
				// Only status "00" updates the map; any other status leaves the current bus
				// markers in place.
				if("00".equals(info.get("v_status"))){
					Map<String,Object> v_data=(Map<String,Object>) info.get("v_data");
					List<Map<String,Object>> v_current_bus_point=(List<Map<String,Object>>) v_data.get("v_current_bus_point");
					if(marks!=null&&marks.size()>0){
						for(int i=0;i<marks.size();i++){
							marks.get(i).remove();
						}
						// A fresh list replaces the old one once every stale marker has been taken
						// off the map.
						marks=new ArrayList<Marker>();
					}
					for(int i =0;i<v_current_bus_point.size();i++){
						Map<String,Object> line_businfo=v_current_bus_point.get(i);
						MarkerOptions busoption= new MarkerOptions();
						double v_longitude =Double.parseDouble(line_businfo.get("v_latitude").toString());
						double v_latitude =Double.parseDouble(line_businfo.get("v_longitude").toString());
						busoption.position(new LatLng(v_longitude, v_latitude));
						busoption.anchor(0.5f, 0.5f);
						// Bus markers get neither title nor attached object, so their info window
						// shows an empty title.
						busoption.icon(BitmapDescriptorFactory.fromResource(R.drawable.noarrive));
						Marker busMarker=aMap.addMarker(busoption);
						marks.add(busMarker);
					}
					
				}
			}
		});	
	}

	private Marker marker2;// 有跳动效果的marker对象

	/**
	 * 监听点击marker事件 ，有跳动效果
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		if (marker.equals(marker2)) {
			// 判断被点击的marker是否为跳动marker
			if (aMap != null) {
				jumpPoint(marker);
			}
		}
		// Returning false lets the map run its default click handling, such as showing the info
		// window.
		return false;
	}

	/**
	 * marker点击时跳动一下
	 */
	public void jumpPoint(final Marker marker) {
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		Projection proj = aMap.getProjection();
		// The animation starts 100 screen pixels above CommonUtil.BEIJING and falls back onto it.
		Point startPoint = proj.toScreenLocation(CommonUtil.BEIJING);
		startPoint.offset(0, -100);
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final long duration = 1500;

		final Interpolator interpolator = new BounceInterpolator();
		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				// The elapsed time over 1500 ms gives the input, for example 750 ms gives 0.5, and
				// BounceInterpolator turns it into a bouncing progress.
				float t = interpolator.getInterpolation((float) elapsed
						/ duration);
				// Linear blend: at t = 0 the marker sits at startLatLng, and at t = 1 it sits
				// exactly on CommonUtil.BEIJING.
				double lng = t * CommonUtil.BEIJING.longitude + (1 - t)
						* startLatLng.longitude;
				double lat = t * CommonUtil.BEIJING.latitude + (1 - t)
						* startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				// Re-posting every 16 ms drives roughly 60 frames per second until the
				// interpolated progress reaches 1.
				if (t < 1.0) {
					handler.postDelayed(this, 16);
				}
			}
		});
	}

	/**
	 * 监听点击infowinfow窗口事件回调
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		// The station rides on its marker; the bus markers carry none.
		Map<String, Object> station=(Map<String, Object>) marker.getObject();
		// An empty "site_img" falls through to the toast.
		if(station!=null&&!"".equals(station.get("site_img").toString())){
			Intent tupian=new Intent(DirectMapActivity.this,ImageShowActivity.class);
			tupian.putExtra("url", station.get("site_img").toString());
			startActivity(tupian);
		}else{
			ToastUtils.makeText(DirectMapActivity.this, "暂无站点信息", Toast.LENGTH_SHORT).show();
		}

		
	}

	/**
	 * 监听自定义infowindow窗口的infocontents事件回调
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getInfoContents(Marker marker) {
		// Inflates the same layout as getInfoWindow, and render fills both alike.
		View infoContent = getLayoutInflater().inflate(
				R.layout.amap_info_window, null);
		render(marker, infoContent);
		return infoContent;
	}

	/**
	 * 监听自定义infowindow窗口事件回调
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = getLayoutInflater().inflate(
				R.layout.amap_info_window, null);
		render (marker, infoWindow);
		return infoWindow;
	}

	/**
	 * 自定义infowinfow窗口
	 */
	public void render(Marker marker, View view) {
		String title = marker.getTitle();
		TextView titleUi = ((TextView) view
				.findViewById(R.id.title));
		// The title is red at size 15, and a marker without a title gets empty text.
		if (title != null) {
			SpannableString titleText = new SpannableString(title);
			titleText.setSpan(new ForegroundColorSpan(Color.RED), 0,
					titleText.length(), 0);
			titleUi.setTextSize(15);
			titleUi.setText(titleText);

		} else {
			titleUi.setText("");
		}
	}
}
