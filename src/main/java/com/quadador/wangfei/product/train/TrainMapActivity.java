/*
 * Shows a map with a marker fixed at the screen center, sends the point under that marker to the
 * server, and lets the user search stations by keyword and pin the results. setMapUp registers
 * this activity as the map's location source, so the map calls activate and deactivate, and AMap
 * location fixes reach the map through onLocationChanged. Once the map has loaded the center
 * marker is placed and queried, and every finished camera move queries again with the new center.
 * onResume asks for any denied permissions and reruns setMapUp until a permission result contains
 * a denial, and onDestroy stops location before destroying the MapView.
 */
package com.quadador.wangfei.product.train;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 火车查询
 */
public class TrainMapActivity extends Activity implements LocationSource,
		AMapLocationListener {
	/**
	 * Taken once from the MapView in onCreate; every other method here uses it.
	 */
	private AMap aMap;
	private MapView mapView;
	/**
	 * Set by activate and cleared by deactivate; fixes are forwarded only while it is non-null.
	 */
	private OnLocationChangedListener mListener;
	/**
	 * Created lazily in activate; null means no location client is running.
	 */
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	/**
	 * Pinned in screen pixels by addMarkerInScreenCenter, so it stays centred while the map moves
	 * under it.
	 */
	private Marker screenMarker = null;
	private TextView search;
	private EditText input;
	private List<Map<String,String>> stationMap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.train_inquiry);
		mapView = (MapView) findViewById(R.id.map);
		// The MapView must get each activity lifecycle call; onResume, onPause,
		// onSaveInstanceState and onDestroy below forward the rest.
		mapView.onCreate(savedInstanceState);
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		setMapUp();
		search = (TextView)findViewById(R.id.btn_search);
		search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchStation();
			}
		});
		input = (EditText)findViewById(R.id.input_edittext);
	}
	/**
	 * 设置一些amap的属性
	 */
	public void setMapUp() {
		aMap.setMinZoomLevel(13);// 设置最小显示等级
		if (!"".equals(CommonUtil.getLocation(this))) {
			aMap.setLocationSource(this);// 设置定位监听
		}
		aMap.setLocationSource(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.getUiSettings().setZoomControlsEnabled(false);
		// 自定义定位蓝点图标
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle
				.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_other_highlight));

		aMap.setMyLocationStyle(myLocationStyle);
		// The center marker is placed only after the map has loaded, when the projection can turn
		// the camera target into screen pixels.
		aMap.setOnMapLoadedListener(new OnMapLoadedListener() {
			@Override
			public void onMapLoaded() {
				addMarkerInScreenCenter();
			}
		});
		aMap.setOnCameraChangeListener(new OnCameraChangeListener() {
			@Override
			public void onCameraChangeFinish(CameraPosition arg0) {
				// Each finished pan or zoom queries the new center; onCameraChange is empty, so no
				// request is sent while a drag is still in progress.
				LatLng latlong = aMap.getCameraPosition().target;
				query(CommonUtil.amaptoGPSString(latlong.latitude, latlong.longitude));
			}
			@Override
			public void onCameraChange(CameraPosition arg0) {
			}
		});
	}
	/**
	 * 在屏幕中心添加一个 Marker，并查询该位置；
	 */
	private void addMarkerInScreenCenter() {
		LatLng latLng = new LatLng(39.90403, 116.407525);
		LatLng latlong = aMap.getCameraPosition().target;
		// A longitude of exactly 0.0 is taken to mean the camera has no real target yet; the fixed
		// fallback point is then used for both the marker position and the first query.
		if(latlong.longitude == 0.0){
			latlong = new LatLng(39.90403, 116.407525);
		}
		Projection proj = aMap.getProjection();
		// The marker is placed by screen pixels taken from the projection of the chosen point, not
		// by map coordinates.
		Point markerGroundCenter = proj.toScreenLocation(latlong);
		screenMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)// 设置锚点为图像的中心点
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point)));
		screenMarker.setPositionByPixels(markerGroundCenter.x, markerGroundCenter.y);// 固定在屏幕像素位置，拖拽移动地图时图片始终在屏幕中心
		// This sends the first query; later ones come from onCameraChangeFinish.
		query(CommonUtil.amaptoGPSString(latlong.latitude, latlong.longitude));
	}
	/**
	 * Searches stations by the typed keyword; empty input shows a prompt toast and sends no
	 * request.
	 */
	public void searchStation(){
		String str = input.getText().toString();
		if(!TextUtils.isEmpty(str)){
			Map<String,String> zmap = new TreeMap<String,String>();
			zmap.put("v_act", "v_nrstation");
			zmap.put("v_mid", "10001");
			zmap.put("v_type", "0");
			zmap.put("v_key", str);
			String url = CommonUtil.iterserver + "?"
					+ CommonUtil.getUrl(zmap);
			HttpUtils.getClient()
			.url(url)
			.onExecute(new StringCallBack() {
					@Override
					public void onFailed(Throwable throwable) {
						HttpUtils.showToast(
								TrainMapActivity.this, HttpUtils
										.getErrMsgStr(throwable
												.getMessage()));
					}
					@Override
					public void onSucceed(String arg0) {
						TypeReference<Map<String,Object>> type_value = new TypeReference<Map<String,Object>>(){};
						Map<String,Object> getvalue = JSON.parseObject(arg0, type_value);
						// On "00", each entry with a non-empty "location" gets a marker; any other
						// status shows the server's v_scontent as a toast.
						if ("00".equals(getvalue
								.get("v_status"))) {
							// Markers from earlier searches stay on the map because none are
							// removed here.
							stationMap = new ArrayList<Map<String,String>>();
							stationMap = (List<Map<String,String>>) getvalue.get("v_data");
							for(Map<String,String> map : stationMap){
								if(map.get("location")!=null&&!"".equals(map.get("location").toString())){
									// "location" is "longitude,latitude"; for example "116.4,39.9"
									// splits so lat[0] = 116.4 becomes the longitude and lat[1] =
									// 39.9 the latitude.
									String[] lat = map.get("location").toString().split(",");
									double lat1 = Double.parseDouble(lat[1]); //纬度
									double lon1 = Double.parseDouble(lat[0]); //经度
									MarkerOptions markerOption = new MarkerOptions();
									markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.cbus));
									// The snippet carries the station's "name", so each entry with
									// a location must also have a name.
									markerOption.position(new LatLng(lat1, lon1))
										.anchor(0.5f, 0.5f)
										.snippet(map.get("name").toString())
										.draggable(true);
									aMap.addMarker(markerOption);
								}
							}
						}else{
							ToastUtils.makeText(TrainMapActivity.this, getvalue.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
						}
					}
				});
		}else{
			ToastUtils.makeText(this, "请输入起点", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 查询指定位置附近的车辆
	 */
	public void query(String latlon) {
		Map<String,String> zmap = new TreeMap<String,String>();
		zmap.put("v_act", "v_nearbus");
		zmap.put("v_mid", "10001");
		zmap.put("v_type", "0");
		zmap.put("v_point", latlon);
		String url = CommonUtil.iterserver + "?"
				+ CommonUtil.getUrl(zmap);
		HttpUtils.getClient()
		.url(url)
		.onExecute(new StringCallBack() {
				@Override
				public void onFailed(Throwable throwable) {
					HttpUtils.showToast(
							TrainMapActivity.this, HttpUtils
									.getErrMsgStr(throwable
											.getMessage()));
				}
				@Override
				public void onSucceed(String arg0) {
					TypeReference<Map<String,Object>> type_value = new TypeReference<Map<String,Object>>(){};
					Map<String,Object> getvalue = JSON.parseObject(arg0, type_value);
					if (!"00".equals(getvalue
							.get("v_status"))) {
						ToastUtils.makeText(TrainMapActivity.this, getvalue.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
					}
				}
			});
	}
	// 权限检查相关
	private int PERMISSION_REQUESTCODE = 0;
	/**
	 * Stays true until a permission result contains a denial; after that onResume neither requests
	 * permissions nor reruns setMapUp.
	 */
	private boolean isNeedCheck = true;
	protected String[] needPermissions = new String[]{
			Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_NETWORK_STATE,Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_WIFI_STATE,
			Manifest.permission.CHANGE_WIFI_STATE,Manifest.permission.READ_PHONE_STATE
	};
	/**
	 * Requests only the subset still needed; when none is needed, no dialog appears.
	 */
	private void checkPermissions(String... permissions) {
		List<String> needRequestPermissonList = findDeniedPermissons(permissions);
		if (null != needRequestPermissonList
				&& needRequestPermissonList.size() > 0) {
			ActivityCompat.requestPermissions(this,
					needRequestPermissonList.toArray(
							new String[needRequestPermissonList.size()]),
					PERMISSION_REQUESTCODE);
		}
	}
	/**
	 * 获取权限集中需要申请权限的列表
	 */
	private List<String> findDeniedPermissons(String[] permissions) {
		List<String> needRequestPermissonList = new ArrayList<String>();
		for (String perm : permissions) {
			// A permission also counts as needed when shouldShowRequestPermissionRationale returns
			// true, not just when it is not granted.
			if (ContextCompat.checkSelfPermission(this,
					perm) != PackageManager.PERMISSION_GRANTED
					|| ActivityCompat.shouldShowRequestPermissionRationale(
					this, perm)) {
				needRequestPermissonList.add(perm);
			}
		}
		return needRequestPermissonList;
	}
	/**
	 * 检测是否所有的权限都已经授权
	 */
	private boolean verifyPermissions(int[] grantResults) {
		// An empty result array returns true; {GRANTED, DENIED} returns false at the second entry.
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == PERMISSION_REQUESTCODE) {
			if (!verifyPermissions(grantResults)) {
				// One denial is enough to stop further checks for the rest of this activity
				// instance.
				isNeedCheck = false;
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		if(isNeedCheck){
			checkPermissions(needPermissions);
			// setMapUp runs again here after onCreate, so the listeners and location source are
			// set once more on each resume while checks continue.
			setMapUp();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	@Override
	protected void onDestroy() {
		// Location is stopped and its client released before the MapView is destroyed.
		deactivate();
		mapView.onDestroy();
		super.onDestroy();
	}
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (mListener != null) {
			// 定位成功回调信息，设置相关消息
			mListener.onLocationChanged(amapLocation);
		}
	}
	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// A client is built only when none exists; a repeated activate while one is running just
		// swaps the listener.
		if (this.mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			//设置定位监听
			mlocationClient.setLocationListener(this);
			//设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
			//设置定位参数
			 mlocationClient.setLocationOption(mLocationOption);
			// Fixes arrive in onLocationChanged because this activity was set as the client's
			// listener.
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
			mlocationClient.onDestroy();
		}
		// Cleared so the next activate builds a fresh client.
		mlocationClient = null;
	}
}
