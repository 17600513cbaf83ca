/*
 * Shows live bus positions for one id on an AMap map. onCreate binds the views and hands the saved
 * state to the MapView. onResume posts the poll Runnable, which queries at once and then reposts
 * itself every 10000 ms; onPause removes it, so requests run only while the screen is resumed.
 * Each successful answer removes the markers held in marks and adds fresh ones. The centred flag
 * limits the camera move to the first position seen in this activity's life.
 */
package com.quadador.wangfei.product.dynamic;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Where the demand-responsive bus is: opened with "id" (the order's area from the open requests
 * list, or the order from its detail screen). While resumed it asks "v_busgps" for that id every
 * 10 seconds, as SWInfoActivity does for a shuttle line, and puts a bus marker on the map for
 * each "latitude"/"longitude" of "v_data", replacing the previous ones; the first answer with a
 * bus centres the map on it.
 */
public class DynamicActivity extends Activity {
	private MapView mapView;
	private AMap aMap;
	private ImageButton leftButton;
	private TextView tv_title;
	private String id;
	/**
	 * Set once the first bus is placed, so later answers move only the markers and leave the
	 * user's pan and zoom alone.
	 */
	private boolean centred = false;
	/**
	 * Markers from the latest answer, kept so the next answer can remove them before adding its
	 * own.
	 */
	private List<Marker> marks = new ArrayList<Marker>();
	private final Handler handler = new Handler();
	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			query();
			// Reposting from inside run keeps a single chain going; the first run comes straight
			// from onResume's post, not after a delay.
			handler.postDelayed(this, 10000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dynamic_map);
		id = getIntent().getStringExtra("id");
		mapView = (MapView) findViewById(R.id.map);
		// The MapView needs onCreate before getMap, and every lifecycle call below is forwarded to
		// it in step.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("车辆位置");
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void query() {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("v_act", "v_busgps");
		params.put("v_mid", "10001");
		params.put("v_id", id);
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			@Override
			public void onSucceed(String result) {
				Map<String, Object> map = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {
				});
				if ("00".equals(map.get("v_status"))) {
					List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("v_data");
					// Old markers go first, so a bus missing from the new v_data disappears; an
					// answer with any status but 00 leaves the last markers in place.
					for (Marker marker : marks) {
						marker.remove();
					}
					marks = new ArrayList<Marker>();
					for (Map<String, Object> bus : list) {
						// Coordinates go through toString, so JSON numbers and numeric strings
						// both parse; a missing key or non-numeric text throws here.
						LatLng position = new LatLng(Double.parseDouble(bus.get("latitude").toString()),
								Double.parseDouble(bus.get("longitude").toString()));
						MarkerOptions options = new MarkerOptions();
						options.position(position);
						// Centres the icon on the point instead of hanging it from its bottom
						// edge.
						options.anchor(0.5f, 0.5f);
						options.icon(BitmapDescriptorFactory.fromResource(R.drawable.noarrive));
						marks.add(aMap.addMarker(options));
						if (!centred) {
							aMap.moveCamera(CameraUpdateFactory.changeLatLng(position));
							aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
							centred = true;
						}
					}
				}
			}

			@Override
			public void onFailed(Throwable e) {
				HttpUtils.showToast(DynamicActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		handler.post(poll);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Without removing the pending run, each resume would start another chain of 10-second
		// polls.
		handler.removeCallbacks(poll);
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
