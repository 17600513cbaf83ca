/*
 * Shows a map with a service outline read from the launching intent's "map" extra and pins a
 * marker at the screen centre. Each time the camera settles inside the outline, it queries nearby
 * stations for that point and lists them below the map. Tapping a row moves the pinned marker to
 * that station. Tapping a row's button returns the station's name and location with result code 20
 * and closes the activity. The activity also acts as the map's location source through an AMap
 * location client, and re-checks permissions on each resume until a request comes back with a
 * denial.
 */
package com.quadador.wangfei.product.community;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.AdapterView.OnItemClickListener;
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
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMap.OnMapLoadedListener;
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

/**
 * Implements LocationSource so the map can call activate and deactivate, and AMapLocationListener
 * so fixes from the location client reach the map through mListener.
 */
public class CommunityMapActivity extends Activity implements
		LocationSource, AMapLocationListener {
	private ImageButton leftButton;
	private TextView tv_title;
	private MapView mapView;
	private AMap aMap;
	private StationAdapter adapter;
	/**
	 * Marker pinned to screen pixels rather than to a coordinate; null until the map has loaded,
	 * and replaced when a list row is tapped.
	 */
	private Marker screenMarker = null;
	/**
	 * Set by activate and cleared by deactivate; while it is null, location fixes are dropped.
	 */
	private OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	/**
	 * Rows from the last successful query; the row click listener reads it by position, so it is
	 * replaced together with the adapter.
	 */
	private List<Map<String, String>> listmap;
	private ListView lv_line;
	private TextView nolist;
	/**
	 * Must hold "rails", a list of maps with "latitude" and "longitude" strings; setMapUp and
	 * getPolyCenter fail without it.
	 */
	private Map<String, Object> mapInfo;
	/**
	 * On each successful query, every marker in this list is removed from the map and the list is
	 * emptied.
	 */
	private ArrayList<Marker> marks = new ArrayList<Marker>();
	/**
	 * Replaced in onCreate by getPolyCenter; the camera jumps back here when the user leaves the
	 * outline.
	 */
	LatLng latLngcenter = new LatLng(39.90403, 116.407525);
	/**
	 * Drawn once in setMapUp; the camera listener tests each settled target against it.
	 */
	private Polygon polygon;
	/**
	 * 以下是权限处理
	 */
	private int PERMISSION_REQUESTCODE = 0;
	/**
	 * Becomes false once a request returns any denial, so later resumes stop asking.
	 */
	private boolean isNeedCheck = true;

	/**
	 * Requests only what findDeniedPermissions returns; an empty list sends no request, so no
	 * result callback follows.
	 */
	private void checkPermissions(String... permissions) {
		List<String> needRequestPermissonList = findDeniedPermissions(permissions);
		if (null != needRequestPermissonList
				&& needRequestPermissonList.size() > 0) {
			ActivityCompat.requestPermissions(this,
					needRequestPermissonList.toArray(
							new String[needRequestPermissonList.size()]),
					PERMISSION_REQUESTCODE);
		}
	}

	/**
	 * Keeps a permission when it is not granted or when the system would show a rationale for it;
	 * all granted with no rationale gives an empty list.
	 */
	private List<String> findDeniedPermissions(String[] permissions) {
		List<String> needRequestPermissonList = new ArrayList<String>();
		for (String perm : permissions) {
			if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED
					|| ActivityCompat.shouldShowRequestPermissionRationale(
							this, perm)) {
				needRequestPermissonList.add(perm);
			}
		}
		return needRequestPermissonList;
	}

	/**
	 * True only when every result is granted; an empty array also gives true, leaving isNeedCheck
	 * unchanged.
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
	 * Results for any other request code are ignored.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] paramArrayOfInt) {
		if (requestCode == PERMISSION_REQUESTCODE) {
			if (!verifyPermissions(paramArrayOfInt)) {
				isNeedCheck = false;
			}
		}
	}

	/**
	 * Checked as one batch on every resume while isNeedCheck is true.
	 */
	protected String[] needPermissions = {
			Manifest.permission.INTERNET,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_WIFI_STATE,
			Manifest.permission.CHANGE_WIFI_STATE,
			Manifest.permission.READ_PHONE_STATE };

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView must receive the activity's onResume, onPause and onDestroy to manage its
		// own rendering.
		mapView.onResume();
		// setMapUp runs once, from onCreate; a resume only checks permissions again.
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
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * 以上是权限处理
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.community_map);
		// getSerializableExtra returns null when the extra is absent, and then getPolyCenter
		// throws on mapInfo.get.
		mapInfo = (Map<String, Object>) getIntent().getSerializableExtra("map");
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("地图选点");
		lv_line = (ListView) findViewById(R.id.lv_line);
		nolist = (TextView) findViewById(R.id.nolist);
		// nolist is shown while the list has no adapter or zero rows.
		lv_line.setEmptyView(nolist);
		mapView = (MapView) findViewById(R.id.map);
		// Must run before getMap is used; it also hands the saved state to the map view.
		mapView.onCreate(savedInstanceState);
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		// Computed before setMapUp because setMapUp moves the camera to latLngcenter.
		latLngcenter = getPolyCenter();
		setMapUp();
	}

	/**
	 * Called once from onCreate after aMap and latLngcenter are set; it configures the map, draws
	 * the outline, sets the first camera and registers the load and camera listeners.
	 */
	public void setMapUp() {
		// The minimum zoom of 14 sits one step below the initial zoom of 15.
		aMap.setMinZoomLevel(14);
		if (!"".equals(CommonUtil.getLocation(CommunityMapActivity.this))) {
			aMap.setLocationSource(this);// 设置了定位的监听
		}
		aMap.setLocationSource(this);// 设置了定位的监听
		UiSettings mUiSettings = aMap.getUiSettings();
		mUiSettings.setZoomControlsEnabled(false);

		PolygonOptions pOption = new PolygonOptions();
		List<Map<String, String>> listMap = (List<Map<String, String>>) mapInfo
				.get("rails");
		// Each rail entry becomes a vertex in list order; parseDouble throws on a missing or
		// non-numeric value.
		for (int i = 0; i < listMap.size(); i++) {
			Map<String, String> map = listMap.get(i);
			pOption.add(new LatLng(Double.parseDouble(map.get("latitude")),
					Double.parseDouble(map.get("longitude"))));
		}
		// Blue outline of width 4 over a red fill at alpha 20 of 255, so the map shows through.
		polygon = aMap.addPolygon(pOption.strokeWidth(4)
				.strokeColor(Color.BLUE).fillColor(Color.argb(20, 254, 1, 1)));
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngcenter, 15));

		// The marker is placed after the map loads so the projection turns the camera target into
		// real screen pixels.
		aMap.setOnMapLoadedListener(new OnMapLoadedListener() {
			public void onMapLoaded() {
				addMarkerInScreenCenter();
			}
		});
		// onCameraChangeFinish fires when a pan or zoom settles; the camera target is the screen
		// centre, where the pinned marker sits.
		aMap.setOnCameraChangeListener(new OnCameraChangeListener() {

			@Override
			public void onCameraChangeFinish(CameraPosition position) {
				LatLng latLng = aMap.getCameraPosition().target;
				// Only a point inside the service outline is queried; otherwise the camera jumps
				// back to the centre when the centre lies inside the outline.
				if (polygon.contains(latLng)) {
					query(CommonUtil.amaptoGPSString(latLng.latitude,
							latLng.longitude));
				} else {
					ToastUtils.makeText(CommunityMapActivity.this,
							"你选择的区域超过服务范围，请重新移动地图选点", Toast.LENGTH_SHORT)
							.show();
					if (polygon.contains(latLngcenter)) {
						aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
								latLngcenter, 15));
					}
				}
			}

			@Override
			public void onCameraChange(CameraPosition arg0) {
			}
		});

	}

	/**
	 * Returns the midpoint of the bounding box of the first three vertices, but only when there
	 * are more than three; otherwise the fixed fallback coordinate. Example: latitudes 39.90,
	 * 39.94, 39.92 and longitudes 116.40, 116.44, 116.42 give (39.92, 116.42).
	 */
	private LatLng getPolyCenter() {
		LatLng latLng = null;
		latLng = new LatLng(39.90403, 116.407525);
		List<Map<String, String>> listMap = (List<Map<String, String>>) mapInfo
				.get("rails");
		if (listMap.size() > 3) {
			double maxlat = Math.max(
					Math.max(Double
							.parseDouble(listMap.get(0).get("latitude")),
							Double.parseDouble(listMap.get(1).get("latitude"))),
					Double.parseDouble(listMap.get(2).get("latitude")));
			double minlat = Math.min(
					Math.min(Double
							.parseDouble(listMap.get(0).get("latitude")),
							Double.parseDouble(listMap.get(1).get("latitude"))),
					Double.parseDouble(listMap.get(2).get("latitude")));
			// Minimum plus half the range, e.g. 39.90 + (39.94 - 39.90) / 2 = 39.92.
			double mixlat = minlat + (maxlat - minlat) / 2;

			double maxlon = Math.max(
					Math.max(Double.parseDouble(listMap.get(0)
							.get("longitude")), Double.parseDouble(listMap
							.get(1).get("longitude"))),
					Double.parseDouble(listMap.get(2).get("longitude")));
			double minlon = Math.min(
					Math.min(Double.parseDouble(listMap.get(0).get("longitude")),
							Double.parseDouble(listMap.get(1).get("longitude"))),
					Double.parseDouble(listMap.get(2).get("longitude")));
			double mixlon = minlon + (maxlon - minlon) / 2;
			latLng = new LatLng(mixlat, mixlon);
		}
		return latLng;
	}

	/**
	 * 在屏幕中心添加一个Marker
	 */
	private void addMarkerInScreenCenter() {
		// A longitude of exactly 0.0 is treated as an unset target and replaced with the same
		// fallback coordinate getPolyCenter uses.
		LatLng latLng = aMap.getCameraPosition().target;
		if (latLng.longitude == 0.0) {
			latLng = new LatLng(39.90403, 116.407525);
		}
		// Pixel position taken before the marker is pinned, so the marker stays on that screen
		// spot while the map moves beneath it.
		Point screenPosition = aMap.getProjection().toScreenLocation(latLng);
		screenMarker = aMap
				.addMarker(new MarkerOptions()
						.anchor(0.5f, 0.5f)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.map_end)));
		// 设置Marker在屏幕上,不跟随地图移动
		screenMarker.setPositionByPixels(screenPosition.x, screenPosition.y);
		// The first query uses the starting point, so the list fills before the user moves the
		// map.
		query(CommonUtil.amaptoGPSString(latLng.latitude, latLng.longitude));

	}

	/**
	 * The TreeMap keeps the parameter keys sorted before CommonUtil.getUrl builds the query
	 * string.
	 */
	public void query(String point) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("v_act", "v_nearStation");
		params.put("v_mid", "10001");
		params.put("v_type", "6");
		params.put("v_point", point);
		String urls = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
		HttpUtils.getClient().url(urls).onExecute(new StringCallBack() {

					@Override
					public void onFailed(Throwable t) {
						HttpUtils.showToast(CommunityMapActivity.this,
								HttpUtils.getErrMsgStr(t.getMessage()));
					}

					@Override
					public void onSucceed(String info) {
						// The body is parsed as a JSON object; only a v_status of "00" fills the
						// list, and any other status shows the server's v_scontent text.
						Map<String, Object> maps = JSON.parseObject(info,
								new TypeReference<Map<String, Object>>() {
								});
						Object status = maps.get("v_status");
						// status is an Object, so only the String "00" matches.
						if ("00".equals(status)) {
							listmap = (List<Map<String, String>>) maps
									.get("v_data");
							if (marks != null && marks.size() > 0) {
								for (int i = 0; i < marks.size(); i++) {
									marks.get(i).remove();// 删除所有的覆盖物
								}
								marks = new ArrayList<Marker>();
							}
							// A new adapter is built for each response, so the list always shows
							// the latest rows.
							adapter = new StationAdapter(CommunityMapActivity.this,
									listmap, "1");
							lv_line.setAdapter(adapter);
							lv_line.setEmptyView(nolist);
							lv_line.setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// The old marker is removed before the location check, so a
									// row without a location leaves no pinned marker.
									if(screenMarker!=null){
										screenMarker.remove();
									}
									Map<String, String> map = listmap
											.get(position);
									if(map.get("location")==null||"".equals(map.get("location").toString())){
										
									}else{
										LatLng latLng = null;
										// The location is "longitude,latitude": "116.40,39.90"
										// gives LatLng(39.90, 116.40).
										String[] gps = map.get("location").toString().split(",");
										latLng = new LatLng(
												Double.parseDouble(gps[1]),
												Double.parseDouble(gps[0]));
										Point screenPosition = aMap.getProjection().toScreenLocation(latLng);
										screenMarker = aMap
												.addMarker(new MarkerOptions()
														.anchor(0.5f, 0.5f)
														.icon(BitmapDescriptorFactory
																.fromResource(R.drawable.map_end)));
										// 设置Marker在屏幕上,不跟随地图移动
										screenMarker.setPositionByPixels(screenPosition.x, screenPosition.y);
									}
								}
							});
						} else {
							ToastUtils.makeText(CommunityMapActivity.this,
									maps.get("v_scontent").toString(),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Renders each station as its name with a distance in metres and a button that returns that
	 * station to the caller.
	 */
	class StationAdapter extends BaseAdapter {
		private List<Map<String, String>> listmap;
		private Context mContext;
		private LayoutInflater mInflater;
		private String state;

		public StationAdapter(Context context,
				List<Map<String, String>> listmap, String state) {
			mContext = context;
			this.listmap = listmap;
			this.state = state;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		public int getCount() {
			return listmap.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.map_stationlist, null);
				holder.tv_change = (TextView) convertView
						.findViewById(R.id.tv_change);
				holder.tv_station = (TextView) convertView
						.findViewById(R.id.tv_station);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_change.setText("设为终点");
			// Name "A" with distance "120" shows as "A(120米)".
			holder.tv_station.setText(listmap.get(position).get("name")
					.toString()
					+ "("
					+ listmap.get(position).get("distance").toString() + "米)");
			// The row position is stored on the button and read back in onClick; reused views are
			// re-tagged on each bind.
			holder.tv_change.setTag(position);
			holder.tv_change.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Integer position = Integer.parseInt(arg0.getTag()
							.toString());
					Intent intent = new Intent();
					Object location = listmap.get(position).get("location");
					// A missing location is sent as an empty string, while the name must be
					// present.
					intent.putExtra("gps", location == null ? "" : location.toString());
					intent.putExtra("station", listmap.get(position).get("name").toString());
					// The caller receives result code 20 with the "gps" and "station" extras once
					// finish runs.
					setResult(20, intent);
					finish();
				}
			});
			return convertView;
		}

		/**
		 * Holds one row's two text views between binds.
		 */
		private class ViewHolder {
			private TextView tv_change;
			private TextView tv_station;
		}
	}

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Fixes reach the map only while it has an active listener.
		if (mListener != null) {
			mListener.onLocationChanged(amapLocation);
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		// The client is created only once; a second activate with a live client only swaps the
		// listener and keeps high-accuracy updates running.
		mListener = listener;
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			mlocationClient.setLocationListener(this);
			mLocationOption
					.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Stops and destroys the client, then clears it so the next activate builds a new one.
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}
}
