/*
 * Lets the user choose a place on an AMap map and then a nearby station, and returns both to the
 * calling screen. Typed text asks the server for matching places, shown in a drop-down list.
 * Picking one sends a second request to check the place. On success, the place is marked and a
 * nearby-station query fills the lower list. Fields carry state between these asynchronous
 * callbacks: the suggestion rows and the tapped index, the station rows, the chosen point and
 * name, and the station markers. Each row's confirm button returns result code 20 and saves the
 * place name for the next launch.
 */
package com.quadador.wangfei.product.garden;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ScreenTools;
import com.quadador.wangfei.utils.ToastUtils;
import com.quadador.wangfei.view.EditTextWithDel;
import com.quadador.wangfei.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GardenMapActivity extends Activity {

	private MapView mapView;
	private AMap aMap;
	private EditTextWithDel etkeywords;// 用户输入
	private ProgressDialog pDialog;// 进度框（提示用户等待）
	private SimpleAdapter autoadapter;
	private String keywords = "";
	private ListView mline;
	private String id = "";
	/**
	 * Rows from the nearby-station query. Each row is read by its keys name, location, distance
	 * and linename, and the list is replaced on every successful query.
	 */
	private List<Map<String, String>> stationmap;
	private NoScrollListView lv_line;
	private StationAdapter adapter;
	private TextView tv_cancle;
	private TextView tv_tips;
	private String where;
	/**
	 * Station markers added by tapping a row in the station list, so the next tap can remove them
	 * first.
	 */
	private ArrayList<Marker> marks = new ArrayList<Marker>();
	/**
	 * Name of the place accepted by checkwhere. The text watcher compares against it so that
	 * writing this name into the box does not start another search.
	 */
	private String midwhere = "";
	/**
	 * Point of the accepted place, as the "longitude,latitude" string from the server.
	 */
	private String midpoint = "";
	/**
	 * Taken from the intent in onCreate. Only the value "1" selects the departure hint; any other
	 * value selects the drop-off hint.
	 */
	private String status = "1";
	/**
	 * Index of the suggestion row last tapped. It is written just before checkwhere, which reads
	 * it.
	 */
	private int positions = 0;
	/**
	 * Rows from the keyword suggestion query, shown in the drop-down list and read by checkwhere.
	 */
	private List<Map<String, String>> stationamap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.garden_map);
		id = getIntent().getStringExtra("id");
		where = getIntent().getStringExtra("where");
		status = getIntent().getStringExtra("status");
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法须覆写，虚拟机需要在很多情况下保存地图绘制的状态
		etkeywords = (EditTextWithDel) findViewById(R.id.et_keyword);
		mline = (ListView) findViewById(R.id.lv_mline);
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		tv_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// If the caller sends an empty place, the name saved by the confirm button on a previous
		// run is searched instead.
		if (!"".equals(where)) {
			etkeywords.setText(where);
			queryAmap(where);
		} else {
			where = CommonUtil
					.getSharedPreferences(GardenMapActivity.this).getString(
							"midwhere", "");
			if (!"".equals(where)) {
				etkeywords.setText(where);
				queryAmap(where);
			}
		}
		// Status "1" asks where the user starts from. Any other status asks where the user gets
		// off.
		if ("1".equals(status)) {
			etkeywords.setHint("您从哪儿出发？");
		} else {
			etkeywords.setHint("您从哪儿下车？");
		}
		etkeywords.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// When checkwhere puts the accepted name into the box, the text equals midwhere,
				// so the list hides instead of searching again.
				keywords = etkeywords.getText().toString();
				// 输入不为空且与已选地点不同时查询联想站点，否则隐藏联想列表
				if (!TextUtils.isEmpty(keywords)
						&& !midwhere.equals(keywords)) {
					queryAmap(keywords);
				} else {
					mline.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		lv_line = (NoScrollListView) findViewById(R.id.lv_line);
		/**
		 * 初始化AMap对象
		 */
		if (aMap == null) {
			// The map must exist before setUpMap applies its settings and before the camera moves
			// below.
			aMap = mapView.getMap();
			setUpMap();
		}
		tv_tips.setVisibility(View.GONE);
		// If no location is cached, the map keeps only setUpMap's zoom, and no station list
		// appears until a place is picked.
		AMapLocation amaplocation = CommonUtil
				.getAmapLocation(GardenMapActivity.this);
		if (amaplocation != null) {
			// The server takes points as "longitude,latitude", while LatLng takes latitude first,
			// so the order flips here.
			queryStation(amaplocation.getLongitude() + ","
					+ amaplocation.getLatitude());
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
					amaplocation.getLatitude(), amaplocation.getLongitude())));
			aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
			MarkerOptions markOptions = new MarkerOptions();
			markOptions.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.gps_point));
			markOptions
					.position(
							new LatLng(amaplocation.getLatitude(), amaplocation
									.getLongitude())).anchor(0.5f, 0.5f)
					.snippet("").draggable(true);
			aMap.addMarker(markOptions);
		}
	}

	/**
	 * Sends the keyword to the server and, on status "00", fills the drop-down with the names of
	 * the returned rows. Any other status leaves the list as it was, and a failure only shows a
	 * toast.
	 */
	public void queryAmap(String keywords) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("v_act", "v_nrstation");
		params.put("v_mid", "10001");
		params.put("v_key", keywords);
		params.put("v_type", "1");
		// The user id and phone go into the request only when both are non-empty; otherwise the
		// query is sent without them.
		String uid = BjbusApplication.getUsermap().get("v_uid");
		String tel = BjbusApplication.getUsermap().get("v_tel");
		if (!"".equals(uid) && !"".equals(tel)) {
			params.put("v_uid", uid);
			params.put("v_tel", tel);
		}
		// The TreeMap hands the parameters to getUrl sorted by key.
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {

			@Override
			public void onFailed(Throwable e) {
				String errmsg = e.getMessage();
				HttpUtils.showToast(GardenMapActivity.this,
						HttpUtils.getErrMsgStr(errmsg));
			}

			@Override
			public void onSucceed(String result) {
				Map<String, Object> stringmap = JSON.parseObject(result,
						new TypeReference<Map<String, Object>>() {
						});
				if ("00".equals(stringmap.get("v_status"))) {
					stationamap = (List<Map<String, String>>) stringmap
							.get("v_data");
					autoadapter = new SimpleAdapter(GardenMapActivity.this,
							stationamap, R.layout.auto_list_item,
							new String[] { "name" }, new int[] { R.id.title_tv });
					mline.setAdapter(autoadapter);
					mline.setVisibility(View.VISIBLE);
					mline.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> adapter,
								View view, int position, long id) {
							// 回调
							positions = position;
							// The tapped index goes through the positions field, because
							// checkwhere takes no argument.
							checkwhere();
						}
					});
				}
			}
		});
	}

	/**
	 * Loads stations near a "longitude,latitude" point into the lower list and shows the tip text.
	 * Both outcomes dismiss the progress dialog opened by checkwhere, if there is one.
	 */
	public void queryStation(String point) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("v_act", "v_nearStation");
		params.put("v_mid", "10001");
		params.put("v_point", point);
		params.put("v_type", "8");
		String uid = BjbusApplication.getUsermap().get("v_uid");
		String tel = BjbusApplication.getUsermap().get("v_tel");
		if (!"".equals(uid) && !"".equals(tel)) {
			params.put("v_uid", uid);
			params.put("v_tel", tel);
		}
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {

			@Override
			public void onFailed(Throwable e) {
				// The dialog is dismissed here as well, so a failed request does not leave the
				// user waiting behind it.
				if (pDialog != null) {
					pDialog.dismiss();
				}
				String errmsg = e.getMessage();
				HttpUtils.showToast(GardenMapActivity.this,
						HttpUtils.getErrMsgStr(errmsg));
			}

			@Override
			public void onSucceed(String result) {
				Map<String, Object> stringmap = JSON.parseObject(result,
						new TypeReference<Map<String, Object>>() {
						});
				if ("00".equals(stringmap.get("v_status"))) {
					stationmap = (List<Map<String, String>>) stringmap
							.get("v_data");
					adapter = new StationAdapter(GardenMapActivity.this,
							stationmap);
					lv_line.setAdapter(adapter);
					ScreenTools.setListViewHeightBasedOnChildren(lv_line);
					tv_tips.setVisibility(View.VISIBLE);
					lv_line.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Only one tapped-station marker is kept: earlier ones are removed and
							// the list starts again.
							if (marks != null && marks.size() > 0) {
								for (int i = 0; i < marks.size(); i++) {
									marks.get(i).remove();
								}
								marks = new ArrayList<Marker>();
							}
							// A location like "116.40,39.90" splits into y = 116.40 (longitude)
							// and x = 39.90 (latitude), and these become LatLng(39.90, 116.40).
							String point = stationmap.get(position).get("location");
							String[] pointa = point.split(",");
							Double x = Double.parseDouble(pointa[1]);
							Double y = Double.parseDouble(pointa[0]);
							aMap.moveCamera(CameraUpdateFactory
									.changeLatLng(new LatLng(x, y)));
							aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
							MarkerOptions markOptions = new MarkerOptions();
							markOptions.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.bus_station));
							markOptions
									.position(new LatLng(x, y))
									.anchor(0.5f, 0.5f)
									.snippet(
											stationmap.get(position).get("name"))
									.draggable(true);
							Marker nOptions = aMap.addMarker(markOptions);
							marks.add(nOptions);
						}
					});
				}
				// This runs whatever the status is, so the dialog closes even when no stations
				// come back.
				if (pDialog != null) {
					pDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Needs stationamap and positions to have been set by a tap in the drop-down. Without a
	 * logged-in user, it opens the login screen and sends no request.
	 */
	public void checkwhere() {
		String uid = BjbusApplication.getUsermap().get("v_uid");
		String tel = BjbusApplication.getUsermap().get("v_tel");
		if ("".equals(uid) || "".equals(tel)) {
			Intent intent = new Intent(GardenMapActivity.this,
					LoginActivity.class);
			intent.putExtra("type", "finish");
			startActivity(intent);
		} else {
			// The request carries the id from the intent and the tapped row's location, with v_num
			// and v_type fixed at "1".
			Map<String, String> params = new TreeMap<String, String>();
			params.put("v_act", "v_gardenprice");
			params.put("v_mid", "10001");
			params.put("v_uid", uid);
			params.put("v_tel", tel);
			params.put("v_id", id);
			// The tapped row is taken when the login check passes, so a newer keyword query that
			// replaces stationamap does not change the row used below.
			final Map<String, String> picked = stationamap.get(positions);
			params.put("v_point", picked.get("location"));
			params.put("v_num", "1");
			params.put("v_type", "1");
			String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
			HttpUtils.getClient().url(url).onExecute(new StringCallBack() {

				@Override
				public void onFailed(Throwable e) {
					String errmsg = e.getMessage();
					HttpUtils.showToast(GardenMapActivity.this,
							HttpUtils.getErrMsgStr(errmsg));
				}

				@Override
				public void onSucceed(String result) {
					Map<String, Object> stringmap = JSON.parseObject(result,
							new TypeReference<Map<String, Object>>() {
							});
					if ("00".equals(stringmap.get("v_status"))) {
						Map<String, Object> numm = (Map<String, Object>) stringmap
								.get("v_data");
						// Only a data status of "1" accepts the place. Any other value leaves the
						// map untouched and shows the out-of-range toast.
						if ("1".equals(numm.get("status"))) {
							mline.setVisibility(View.GONE);
							// The station markers are removed and then the whole map is cleared,
							// so the current-location marker from onCreate goes too.
							if (marks != null && marks.size() > 0) {
								for (int i = 0; i < marks.size(); i++) {
									marks.get(i).remove();
								}
								marks = new ArrayList<Marker>();
							}
							if (aMap != null) {
								aMap.clear();
							}
							// picked is the row tapped when this query was sent.
							if (picked != null) {
								midpoint = picked.get(
										"location");
								// This is the same "longitude,latitude" split as in the station
								// list: index 1 is latitude, index 0 is longitude.
								String[] pointa = midpoint.split(",");
								midwhere = picked.get(
										"name");
								Double x = Double.parseDouble(pointa[1]);
								Double y = Double.parseDouble(pointa[0]);
								aMap.moveCamera(CameraUpdateFactory
										.changeLatLng(new LatLng(x, y)));
								aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
								MarkerOptions markOptions = new MarkerOptions();
								markOptions.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.gps_point));
								markOptions
										.position(new LatLng(x, y))
										.anchor(0.5f, 0.5f)
										.snippet(
												picked.get(
														"name")).draggable(true);
								aMap.addMarker(markOptions);
								// Because midwhere already holds this name, the text watcher hides
								// the drop-down instead of searching again.
								etkeywords.setText(picked
										.get("name"));
								// The dialog stays up until queryStation's callback dismisses it,
								// and the user can also cancel it.
								pDialog = ProgressDialog.show(
										GardenMapActivity.this, "请稍后",
										"查询附近公交站点中...");
								pDialog.setCancelable(true);
								queryStation(picked.get(
										"location"));
							}
						} else {
							ToastUtils.makeText(GardenMapActivity.this,
									"您选择的下车位置不在运营范围内", 0)
									.show();
						}
					} else {

						// On a non-"00" status, the server's own message from v_scontent is shown.
						ToastUtils.makeText(GardenMapActivity.this,
								stringmap.get("v_scontent").toString(),
								0).show();
					}
				}
			});
		}
	}

	/**
	 * Turns on the location layer and hides the built-in location and zoom buttons. It also sets a
	 * starting zoom of 15, which stays in place when no cached location exists.
	 */
	private void setUpMap() {
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Each lifecycle override calls super first and then forwards the same event to the
		// MapView.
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
	 * Shows the nearby-station rows. Each row's confirm button ends the screen with the row's
	 * station and the place chosen in checkwhere.
	 */
	class StationAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;
		private List<Map<String, String>> listmap;

		public StationAdapter(Context mContext,
				List<Map<String, String>> stationl) {
			this.mContext = mContext;
			this.listmap = stationl;
			mInflater = (LayoutInflater) this.mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return listmap.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row map. Callers read rows from the list by
			// index.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row keeps its looked-up views in the tag, so inflation and findViewById
			// run only for new rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.garden_map_station,
						null);
				holder.tv_change = (TextView) convertView
						.findViewById(R.id.tv_change);
				holder.tv_station = (TextView) convertView
						.findViewById(R.id.tv_station);
				holder.tv_xlbz = (TextView) convertView
						.findViewById(R.id.tv_xlbz);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_change.setText("确定");
			holder.tv_station.setText(listmap.get(position).get("name") + "("
					+ listmap.get(position).get("distance") + "米)");
			holder.tv_xlbz.setText(listmap.get(position).get("linename"));
			// The position is kept on the button because the row view, and with it the button, is
			// reused for other positions.
			holder.tv_change.setTag(position);
			holder.tv_change.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The position comes back from the tag, not from the enclosing variable.
					Integer po = Integer.parseInt(v.getTag().toString());
					Intent intent = new Intent();
					Map<String, String> maps = listmap.get(po);
					intent.putExtra("name", maps.get("name"));
					intent.putExtra("location", maps.get("location"));
					intent.putExtra("midpoint", midpoint);
					intent.putExtra("midwhere", midwhere);
					intent.putExtra("linename", listmap.get(po).get("linename"));
					// Result code 20 carries the station's name, location and linename. It also
					// carries midpoint and midwhere, which are still empty strings if no place was
					// accepted in checkwhere.
					setResult(20, intent);
					SharedPreferences.Editor editor = CommonUtil
							.getSharedPreferences(GardenMapActivity.this)
							.edit();
					// The name is saved under "midwhere", and onCreate reads this key when the
					// caller sends an empty place. commit writes it before finish closes the
					// screen.
					editor.putString("midwhere",
							maps.get("name").toString());
					editor.commit();
					finish();
				}
			});
			return convertView;
		}

		private class ViewHolder {
			private TextView tv_change;
			private TextView tv_station;
			private TextView tv_xlbz;
		}
	}
}
