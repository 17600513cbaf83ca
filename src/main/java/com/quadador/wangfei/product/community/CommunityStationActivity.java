/*
 * Shows a map of one service area, passed in the intent's "map" extra, and lets the user pick a
 * station from it. onCreate reads the extra, computes the area centroid, then setMapUp draws the
 * boundary polygon, station markers and the user's point. A camera listener keeps the view near
 * the polygon. Tapping the "set" view in a station's info window returns that station to the
 * caller with result code 20. The map pulls device location through activate and deactivate, which
 * manage one location client.
 */
package com.quadador.wangfei.product.community;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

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
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 在服务范围内的地图上选择站点
 */
public class CommunityStationActivity extends Activity implements
		LocationSource, AMapLocationListener, AMap.InfoWindowAdapter {
	/**
	 * Its lifecycle calls are forwarded from the matching activity callbacks; onCreate must pass
	 * it the saved state before getMap is used.
	 */
	private MapView mapView;
	private AMap aMap;
	private AMapLocationClient mlocationClient;
	/**
	 * Set by activate and cleared by deactivate; onLocationChanged forwards fixes only while it is
	 * non-null.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClientOption mLocationOption;

	private Marker screenMarker = null;
	private ArrayList<Marker> marks = new ArrayList<Marker>();
	private TextView tv_title;
	private ImageButton leftButton;
	/**
	 * Supplies the "rails" boundary list, the "station" list and the "u_gps" string read by the
	 * methods below.
	 */
	private Map<String, Object> mapInfo;
	/**
	 * Replaced in onCreate by getPolyCenter, which returns this same point when the rails give no
	 * usable area.
	 */
	LatLng latLngcenter = new LatLng(39.90403, 116.407525);

	/**
	 * Kept so the camera listener can test whether the view center lies inside the service area.
	 */
	private Polygon polygon;

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops and releases the location client before the map view is destroyed.
		deactivate();
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.community_station);
		// Unchecked cast; a missing or differently typed extra fails later, when setMapUp or
		// getPolyCenter reads its keys.
		mapInfo = (Map<String, Object>) getIntent().getSerializableExtra("map");

		leftButton = (ImageButton) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("地图选点");
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须调用
		if (aMap == null) {
			aMap = mapView.getMap();

		}
		// Must run before setMapUp, which moves the camera to this point and uses it to snap the
		// view back.
		latLngcenter = getPolyCenter();

		setMapUp();
	}

	public void setMapUp() {
		// Keeps the user from zooming out past level 13.
		aMap.setMinZoomLevel(13);
		if (!"".equals(CommonUtil.getLocation(this))) {
			aMap.setLocationSource(this);// 设置定位监听
		}
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setInfoWindowAdapter(this);
		UiSettings uiSettings = aMap.getUiSettings();
		uiSettings.setZoomControlsEnabled(false);
		aMap.getUiSettings().setCompassEnabled(true);

		// 绘制服务范围多边形
		PolygonOptions pOption = new PolygonOptions();
		// Each rail entry needs numeric "latitude" and "longitude" strings; a missing or malformed
		// value throws from parseDouble.
		List<Map<String, String>> rails = (List<Map<String, String>>) mapInfo
				.get("rails");
		for (int i = 0; i < rails.size(); i++) {
			Map<String, String> map = rails.get(i);
			pOption.add(new LatLng(Double.parseDouble(map.get("latitude")),
					Double.parseDouble(map.get("longitude"))));
		}
		// The fill alpha of 20 out of 255 leaves the red tint mostly transparent under the blue
		// outline.
		polygon = aMap.addPolygon(pOption.strokeWidth(4)
				.strokeColor(Color.BLUE).fillColor(Color.argb(20, 254, 1, 1)));
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngcenter, 15));

		aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
			@Override
			public void onMapLoaded() {
				// The u_gps marker is added only after the map has loaded. setMapUp runs once,
				// from onCreate, so this listener is registered once.
				addMarkerInScreenCenter();
			}
		});

		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

			@Override
			public void onCameraChange(CameraPosition position) {
			}

			@Override
			public void onCameraChangeFinish(CameraPosition position) {
				LatLng latlng = aMap.getCameraPosition().target;
				// If the camera settles outside the service polygon, it is snapped back to the
				// polygon center at zoom 15. That move fires this callback again, so it snaps back
				// only when the center lies inside the polygon.
				if (!polygon.contains(latlng)) {
					ToastUtils.makeText(CommunityStationActivity.this,
							"你选择的区域超过服务范围", 0).show();
					if (polygon.contains(latLngcenter)) {
						aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
								latLngcenter, 15));
					}
				}
			}
		});
		// 设置站点在地图上
		listmap = (List<Map<String, String>>) mapInfo.get("station");
		for (int i = 0; i < listmap.size(); i++) {
			Map<String, String> map = listmap.get(i);
			// Only stations whose state is "1" get a marker.
			if ("1".equals(map.get("state"))) {
				LatLng latLng = new LatLng(Double.parseDouble(map
						.get("latitude")), Double.parseDouble(map
						.get("longitude")));
				MarkerOptions markerOption = new MarkerOptions();
				// The marker title prefers "site" and falls back to "name"; render shows this
				// title.
				if (map.containsKey("site")) {
					markerOption.position(latLng).anchor(0.5f, 0.5f)
							.title(map.get("site"))
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.ssbus))
							.draggable(true);
				} else {
					markerOption.position(latLng).anchor(0.5f, 0.5f)
							.title(map.get("name"))
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.ssbus))
							.draggable(true);
				}
				// The snippet holds the position in listmap, not a count of shown markers. If
				// stations 0 to 2 are skipped, station 3 still gets "3", so render can find it
				// again.
				markerOption.snippet(i + "");
				aMap.addMarker(markerOption);
			}
		}
		// 点击地图时隐藏所有InfoWindow
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				// Hides the info window of every marker currently on screen.
				List<Marker> markerlist = aMap.getMapScreenMarkers();
				for (int i = 0; i < markerlist.size(); i++) {
					markerlist.get(i).hideInfoWindow();
				}
			}
		});
	}

	@SuppressLint("InflateParams")
	@Override
	public View getInfoWindow(Marker marker) {

		// Both adapter methods inflate the same layout and fill it through render.
		View infoWindow = getLayoutInflater().inflate(
				R.layout.amap_station_window, null);

		render(marker, infoWindow);
		return infoWindow;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getInfoContents(Marker marker) {
		View infoContent = getLayoutInflater().inflate(
				R.layout.amap_station_window, null);
		render(marker, infoContent);
		return infoContent;
	}

	private void addMarkerInScreenCenter() {
		// u_gps is read as "longitude,latitude": "116.4,39.9" gives latitude 39.9 and longitude
		// 116.4. The marker gets no title, so render shows an empty title for it.
		String gps = mapInfo.get("u_gps").toString();
		if (!"".equals(gps)) {
			String[] gpslatlng = gps.split(",");
			double latitude = Double.parseDouble(gpslatlng[1]);
			double longitude = Double.parseDouble(gpslatlng[0]);
			LatLng latLng = new LatLng(latitude, longitude);
			MarkerOptions markerOption = new MarkerOptions();
			markerOption.position(latLng)
					.anchor(0.5f, 0.5f)
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.map_end)).draggable(true);
			aMap.addMarker(markerOption);
		}
	}

	/**
	 * Holds the snippet of the marker rendered most recently; the click handler reads it only when
	 * the user taps.
	 */
	private String index;
	private List<Map<String, String>> listmap;

	/**
	 * 填充自定义infowindow窗口的内容
	 */
	public void render(Marker marker, View view) {
		String rails = marker.getTitle();
		TextView subject = ((TextView) view
				.findViewById(R.id.title));
		TextView set = (TextView) view.findViewById(R.id.set);
		// Markers without a title get an empty title and no click handler.
		if (rails != null) {
			SpannableString railsText = new SpannableString(rails);
			railsText.setSpan(new ForegroundColorSpan(Color.RED), 0,
					railsText.length(), 0);
			subject.setTextSize(15);
			subject.setText(railsText);
			index = marker.getSnippet();
			// A handler is attached only when the snippet is non-empty.
			if (!"".equals(index)) {
				set.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// Returns the station's coordinates as "longitude,latitude" and its "name"
						// entry, even when the marker title came from "site".
						Map<String, String> map = listmap.get(Integer
								.parseInt(index));
						intent.putExtra("gps", map.get("longitude") + ","
								+ map.get("latitude"));
						intent.putExtra("station", map.get("name"));
						setResult(20, intent);
						finish();
					}
				});
			}

		} else {
			subject.setText("");
		}
	}

	private LatLng getPolyCenter() {
		LatLng center = new LatLng(39.90403, 116.407525);
		List<Map<String, String>> plons = (List<Map<String, String>>) mapInfo
				.get("rails");
		// The center is the area centroid of all rail points, computed relative to the first
		// point. Fewer than three points, or a zero area, keep the fallback center.
		if (plons.size() >= 3) {
			// Coordinates are taken relative to the first point, which keeps the products small
			// and limits rounding error.
			double lat0 = Double.parseDouble(plons.get(0).get("latitude"));
			double lon0 = Double.parseDouble(plons.get(0).get("longitude"));
			double area = 0, cx = 0, cy = 0;
			for (int i = 0; i < plons.size(); i++) {
				Map<String, String> a = plons.get(i);
				// The modulo pairs the last point with the first, closing the ring.
				Map<String, String> b = plons.get((i + 1) % plons.size());
				double x0 = Double.parseDouble(a.get("longitude")) - lon0;
				double y0 = Double.parseDouble(a.get("latitude")) - lat0;
				double x1 = Double.parseDouble(b.get("longitude")) - lon0;
				double y1 = Double.parseDouble(b.get("latitude")) - lat0;
				// The cross term is twice the signed triangle area, so the centroid divides by
				// 3*area instead of 6*area. For the relative square (0,0),(1,0),(1,1),(0,1):
				// area=2, cx=3, and 3/(3*2)=0.5. The sign of the winding cancels out.
				double cross = x0 * y1 - x1 * y0;
				area += cross;
				cx += (x0 + x1) * cross;
				cy += (y0 + y1) * cross;
			}
			// Collinear or duplicate points give zero area; this check avoids dividing by zero.
			if (area != 0) {
				center = new LatLng(lat0 + cy / (3 * area), lon0 + cx
						/ (3 * area));
			}
		}
		return center;
	}

	/**
	 * 定位结果回调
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
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// The client is built and started only once; a repeated activate only swaps the listener.
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			mlocationClient.setLocationListener(this);
			// 设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			// 启动定位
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
		// Nulling the client lets a later activate build and start a new one.
		mlocationClient = null;
	}
}
