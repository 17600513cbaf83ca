/*
 * Shows one train line: it fetches the line's record by the id in the launching intent, fills the
 * header text views, lists the stations in a pull-down panel and draws the route and station
 * markers on an AMap view. Once the record arrives, and only if it carries a non-empty uuid, a
 * Runnable polls live bus positions every 30 seconds and redraws them; onStop cancels that polling
 * and onStart posts it again. The follow label is checked against the server on every resume, and
 * after each successful request it flips together with followstatus. mapInfo stays null until the
 * fetch succeeds, and each button that needs it checks for null first.
 */
package com.quadador.wangfei.product.train;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.frame.ImageShowActivity;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;
import com.quadador.wangfei.view.pop.InfoRightPopWindow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TrainInfoActivity extends Activity implements
		AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter {
	/**
	 * Its lifecycle calls are forwarded from the matching activity callbacks below; the map does
	 * not work without them.
	 */
	private MapView mapView;
	private AMap aMap;
	/**
	 * Only a clicked marker equal to this one gets the bounce in onMarkerClick.
	 */
	private Marker marker2;
	/**
	 * Carries the polling Runnable; it is the same handler that onStop and onDestroy clear.
	 */
	private Handler handler = new Handler();
	private ProgressDialog Pdialog;
	private ListView lv_cs;
	private LinearLayout rl_hcinfo,ll_button;
	private RelativeLayout rl_bt;
	/**
	 * Raw Y of the last move that was applied to the drag button, so each move is measured from
	 * there.
	 */
	private int lastY;
	/**
	 * tops is the combined height of the four header views, measured at touch-down; heing is the
	 * open height of the panel, half of the screen space left below them.
	 */
	private int tops, heing;
	private LinearLayout lineLayout;
	/**
	 * Layout params shared by every height change; a height of 0 hides the station panel.
	 */
	private RelativeLayout.LayoutParams linearParams;
	private TranslateAnimation animation;
	private TextView tv_title, tv_price, tv_zxtime, tv_yytime,tv_yydate,tv_aprice,tv_follow;
	private Button details, dragButton,bt_same;
	private ImageButton leftButton;
	private Mapadapter mapadapter;
	/**
	 * Raw Y at touch-down and touch-up; their distance decides between a tap and a drag.
	 */
	private int lastYdown,lastYup;
	/**
	 * Route points from linelxy and station records from siteinfo, both set when the record loads.
	 */
	private List<Map<String, Object>> v_line_point;
	private List<Map<String, Object>> v_line_station_point;
	/**
	 * uuid is filled from the record and gates the live-bus polling.
	 */
	private String uuid = "", id = "",status="";
	private Map<String, Object> mapInfo;
	/**
	 * Bus markers from the latest poll, removed before each redraw.
	 */
	private ArrayList<Marker> marks = new ArrayList<>();
	/**
	 * The v_state the next follow request sends; changeFollow flips it between 1 and 2 each time
	 * it relabels the button.
	 */
	private int followstatus=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.train_info);
		// The launching intent must carry extras with an "id"; getExtras returns null otherwise
		// and the next line throws.
		Bundle bu = getIntent().getExtras();
		id = bu.getString("id");
		mapView = (MapView) findViewById(R.id.map);
		// The MapView needs the saved state here, before getMap is used in the data callback.
		mapView.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		getdata();
		lineLayout = (LinearLayout) findViewById(R.id.linelayout1);
		lv_cs = (ListView) findViewById(R.id.lv_cs);
		rl_bt = (RelativeLayout) findViewById(R.id.rl_bt);
		ll_button = (LinearLayout) findViewById(R.id.ll_button);
		linearParams = (RelativeLayout.LayoutParams) lineLayout
				.getLayoutParams();
		bt_same = (Button) findViewById(R.id.bt_same);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		tv_title = (TextView) findViewById(R.id.tv_title);
		rl_hcinfo = (LinearLayout) findViewById(R.id.rl_hcinfo);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_aprice = (TextView) findViewById(R.id.tv_aprice);
		tv_zxtime = (TextView) findViewById(R.id.tv_zxtime);
		tv_yytime = (TextView) findViewById(R.id.tv_yytime);
		tv_yydate = (TextView) findViewById(R.id.tv_yydate);
		tv_follow = (TextView) findViewById(R.id.tv_follow);
		details = (Button) findViewById(R.id.bt_details);
		details.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mapInfo!=null) {
					rightmenu();
				}
			}
		});

		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		bt_same.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mapInfo==null) {
					ToastUtils.makeText(TrainInfoActivity.this, "网络不给力啊", Toast.LENGTH_SHORT).show();
				}else {
					// An empty cxdate shows a toast instead of opening TrainIOActivity, and the
					// whole record is handed over through the Serializable cast.
					if(!"".equals(mapInfo.get("cxdate"))) {
						Intent intent = new Intent(TrainInfoActivity.this, TrainIOActivity.class);
						intent.putExtra("map",  (Serializable) mapInfo);
						startActivity(intent);
					}else {
						ToastUtils.makeText(TrainInfoActivity.this, "剩余日预定已售罄", Toast.LENGTH_SHORT).show();
					}
					
				}
				
			}
		});

		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;// 当前分辨率 宽度
		// Fifty pixels are taken off the display height, and every drag limit below is measured
		// against this figure.
		int screenHeight = dm.heightPixels - 50;// 当前分辨率 高度

		dragButton = (Button) findViewById(R.id.btn);// 拖动空间部分
		// All offsets are 0, so this animation moves nothing; only the layout-param height changes
		// below alter what is shown.
		animation = new TranslateAnimation(0, 0, 0, 0);// 动画效果
		animation.setDuration(1000);
		lineLayout.startAnimation(animation);
		dragButton.startAnimation(animation);

		// The panel starts collapsed until the user taps or drags the button.
		linearParams.height = 0;
		lineLayout.setLayoutParams(linearParams);// 改变显示区域宽高,1像素=1f

		dragButton.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					lastY = (int) event.getRawY();
					lastYdown = (int) event.getRawY();
					// Worked example: with screenHeight 1870 and header heights summing to 470,
					// heing becomes (1870 - 470) / 2 = 700 pixels.
					tops = rl_bt.getHeight() + rl_hcinfo.getHeight() +dragButton.getHeight() + ll_button.getHeight();
					heing = (screenHeight - tops) / 2;
					break;
				case MotionEvent.ACTION_MOVE:
					// dy is counted from lastY, the last applied position, not from the touch-down
					// point.
					int dy = (int) event.getRawY() - lastY;
					int top = v.getTop() + dy;
					int bottom = v.getBottom() + dy;
					int left = v.getLeft();
					int right = v.getRight();
					if (left < 0) {
						left = 0;
						right = left + v.getWidth();
					}

					if (right > screenWidth) {
						right = screenWidth;
						left = right - v.getWidth();
					}

					// These clamps keep the button between the top of its parent and screenHeight
					// - tops, and keep its bottom on screen.
					if (top < 0) {
						top = 0;
						bottom = top + v.getHeight();
					}

					if (top > screenHeight - tops) {
						top = screenHeight - tops;
						bottom = top + v.getHeight();
					}

					if (bottom > screenHeight) {
						bottom = screenHeight;
						top = bottom - v.getHeight();
					}

					// A move is applied only while top stays under heing; lastY is not updated
					// otherwise, so rejected moves keep adding up in dy.
					if (top < heing) {
						v.layout(left, top, right, bottom);
						lastY = (int) event.getRawY();
						animation = new TranslateAnimation(0, 0, 0, 0);// 改变区域跟随动画
						animation.setDuration(50000);
						lineLayout.startAnimation(animation);
						dragButton.startAnimation(animation);
						// The panel height follows the button's top edge, so the list grows as the
						// button is dragged down.
						linearParams.height = top;
						lineLayout.setLayoutParams(linearParams);// 改变显示区域宽高
					}

					break;
				case MotionEvent.ACTION_UP:
					lastYup = (int) event.getRawY();
					
					// A travel of under 5 pixels counts as a tap and toggles the panel between
					// closed (0) and open (heing).
					if (Math.abs(lastYdown - lastYup) < 5) {
						// 小于5 视为触发点击事件
						if (linearParams.height != 0) {
							animation = new TranslateAnimation(0, 0, 0, 0);
							animation.setDuration(50000);
							lineLayout.startAnimation(animation);
							dragButton.startAnimation(animation);
							linearParams.height = 0;
							lineLayout.setLayoutParams(linearParams);
						} else {
							animation = new TranslateAnimation(0, 0, 0, 0);
							animation.setDuration(50000);
							lineLayout.startAnimation(animation);
							dragButton.startAnimation(animation);
							linearParams.height = heing;
							lineLayout.setLayoutParams(linearParams);
						}
					} else {
						// 否则判断触点 状态
						if (lastYdown > lastYup) {
							// A drag of 5 pixels or more opens the panel when the finger moved up
							// and closes it when it moved down.
							animation = new TranslateAnimation(0, 0, 0, 0);
							animation.setDuration(50000);
							lineLayout.startAnimation(animation);
							dragButton.startAnimation(animation);
							linearParams.height = heing;
							lineLayout.setLayoutParams(linearParams);
						} else {
							animation = new TranslateAnimation(0, 0, 0, 0);
							animation.setDuration(50000);
							lineLayout.startAnimation(animation);
							dragButton.startAnimation(animation);
							linearParams.height = 0;
							lineLayout.setLayoutParams(linearParams);
						}
					}
					// This block runs after the one above, so for travel over 50 pixels its height
					// is the one that stays: dragging up 80 pixels first sets heing above, then 0
					// here.
					if (Math.abs(lastYdown - lastYup) > 50) {
						if (lastYdown > lastYup) {
							animation = new TranslateAnimation(0, 0, 0, 0);
							animation.setDuration(500);
							lineLayout.startAnimation(animation);
							dragButton.startAnimation(animation);
							linearParams.height = 0;
							lineLayout.setLayoutParams(linearParams);
						} else {
							animation = new TranslateAnimation(0, 0, 0, 0);
							animation.setDuration(500);
							lineLayout.startAnimation(animation);
							dragButton.startAnimation(animation);
							linearParams.height = heing;
							lineLayout.setLayoutParams(linearParams);
						}
					}

					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed, so the button's own touch handling
				// still runs.
				return false;
			}
		});
		
		tv_follow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				follow();
			}
		});
	}

	/**
	 * Registers this activity for marker clicks, info-window clicks and info-window views, then
	 * centers the camera and draws; it is called only once, when aMap is first obtained.
	 */
	private void setUpMap() {
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
		aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
		addMarkersToMap();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// runnable stays null until a record with a uuid arrives, so before that this post
		// schedules nothing that polls.
		handler.postDelayed(runnable, 100);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// Runs on every resume, so the follow label catches up after the user returns from
		// LoginActivity.
		checkfollow();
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
		super.onDestroy();
		mapView.onDestroy();
		// Stops the polling so no further redraws are scheduled after the activity is gone.
		handler.removeCallbacks(runnable);
	}

	@Override
	protected void onStop() {
		super.onStop();
		handler.removeCallbacks(runnable);
	}

	// 往地图上添加marker
	private void addMarkersToMap() {
		// Centers the camera on the first route point, if there is one; the zoom of 13 is applied
		// after drawing either way.
		if (v_line_point != null && v_line_point.size() > 0) {
			double startlat = Double.parseDouble(v_line_point.get(0)
					.get("latitude").toString());
			double startlon = Double.parseDouble(v_line_point.get(0)
					.get("longitude").toString());
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
					startlat, startlon)));
		}
		showlines();
		aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
	}

	// 画 轨迹、站点
	private void showlines() {
		PolylineOptions line = new PolylineOptions();
		if (v_line_point != null && v_line_point.size() > 0) {
			// Each point must have latitude and longitude values that parse as doubles, or
			// Double.parseDouble throws.
			for (Map<String, Object> mapxy : v_line_point) {
				double lat = Double.parseDouble(mapxy.get("latitude")
						.toString());
				double lon = Double.parseDouble(mapxy.get("longitude")
						.toString());
				line.add(new LatLng(lat, lon));
			}
		}
		line.width(10);
		line.color(Color.RED);
		aMap.addPolyline(line);		
		int pg = 0;
		// Unlike the route list, the station list is iterated without a null check, so siteinfo
		// must be present when this runs.
		for (Map<String, Object> map_point : v_line_station_point) {
			if (map_point.get("coordinate") != null
					&& !"".equals(map_point.get("coordinate").toString())) {
				// The coordinate string is read as "longitude,latitude": "116.4,39.9" gives
				// latitude 39.9 and longitude 116.4.
				String[] latlon = map_point.get("coordinate").toString()
						.split(",");
				double mapstartlat = Double.parseDouble(latlon[1]);
				double mapstartlon = Double.parseDouble(latlon[0]);
				MarkerOptions markerOption = new MarkerOptions();
				// pg counts only the stations drawn so far; the first gets dir_start, the one at
				// the list's last index gets dir_end, and the rest get cbus.
				if (pg == 0) {
					markerOption.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.dir_start));
				} else if (pg == v_line_station_point.size() - 1) {
					markerOption.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.dir_end));
				} else {
					markerOption.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.cbus));
				}

				markerOption.position(new LatLng(mapstartlat, mapstartlon))
						.anchor(0.5f, 0.5f).title(map_point.get("site").toString()).draggable(true);
				pg++;
				// The station record rides on its marker so that onInfoWindowClick can read
				// site_img back.
				aMap.addMarker(markerOption).setObject(map_point);//添加坐标点
			}
		}
	}

	// 实时轨迹点
	private void realtimeline() {
		// TreeMap keeps the query keys in sorted order when CommonUtil.getUrl iterates them.
		Map<String, Object> maps = new TreeMap<String, Object>();
		maps.put("v_act", "v_realtimelinegps");
		maps.put("v_mid", "10001");
		maps.put("v_uuid", uuid);
		maps.put("v_show", "1");
		String Url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(maps);
		HttpUtils.getClient().url(Url).onExecute(new StringCallBack() {
			@Override
			public void onFailed(Throwable error) {
				HttpUtils.showToast(TrainInfoActivity.this,HttpUtils.getErrMsgStr(error.getMessage()));
			}

			@Override
			public void onSucceed(String result) {
				TypeReference<Map<String, Object>> typeRef = new TypeReference<Map<String, Object>>() {};
				@SuppressWarnings("unchecked")
				Map<String, Object> map = JSON.parseObject(result, typeRef);
				// Only a status of "00" redraws; any other status leaves the previous bus markers
				// in place.
				if ("00".equals(map.get("v_status"))) {
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> v_current_bus_point = (List<Map<String, Object>>) ((Map<String, Object>) map
							.get("v_data")).get("v_current_bus_point");
					// Old bus markers are removed from the map first, so each poll shows only the
					// latest positions.
					if (marks != null && marks.size() > 0) {
						for (int i = 0; i < marks.size(); i++) {
							marks.get(i).remove();
						}
						marks = new ArrayList<Marker>();
					}
					for (int i = 0; i < v_current_bus_point.size(); i++) {
						Map<String, Object> maplatlon = v_current_bus_point.get(i);
						MarkerOptions markerOption = new MarkerOptions();
						double latitude = Double.parseDouble(maplatlon.get("v_latitude").toString());// 纬度
						double longitude = Double.parseDouble(maplatlon.get("v_longitude").toString());// 经度
						markerOption.position(new LatLng(latitude, longitude));
						markerOption.anchor(0.5f, 0.5f);
						markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.noarrive));
						Marker marker = aMap.addMarker(markerOption);
						marks.add(marker);
					}
				}

			}
		});
	}

	// 轨迹点 刷新定时器
	private Runnable runnable;

	// 标记点 对象
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Only a click on marker2, once the map exists, starts the bounce.
		if (marker.equals(marker2)) {
			if (aMap != null) {
				jumpPoint(marker);
			}
		}
		// Returning false lets the map also apply its default marker-click handling.
		return false;
	}

	// 标记点 跳动效果
	public void jumpPoint(final Marker marker) {
		// A separate handler drives the frames, so removing the polling runnable does not stop a
		// bounce that is running.
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		Projection proj = aMap.getProjection();
		// The start point is 100 screen pixels above CommonUtil.BEIJING, turned back into a LatLng
		// through the current projection.
		Point startPoint = proj.toScreenLocation(CommonUtil.BEIJING);
		startPoint.offset(0, -100);
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final long duration = 1500;
		final Interpolator interpolator = new BounceInterpolator();
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Worked example: at 750 ms the interpolator gets 0.5, and the position becomes t
				// of the way from the raised start to CommonUtil.BEIJING.
				long elapsed = SystemClock.uptimeMillis() - start;
				float t = interpolator.getInterpolation((float) elapsed
						/ duration);
				double lng = t * CommonUtil.BEIJING.longitude + (1 - t)
						* startLatLng.longitude;
				double lat = t * CommonUtil.BEIJING.latitude + (1 - t)
						* startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				// A frame is re-posted every 16 ms until the interpolated value reaches 1.0.
				if (t < 1.0) {
					handler.postDelayed(this, 16);
				}
			}
		});
	}

	// 点击infoWindow 对象
	@Override
	public void onInfoWindowClick(Marker marker) {
		// The station rides on its marker; the bus markers carry none.
		@SuppressWarnings("unchecked")
		Map<String, Object> station = (Map<String, Object>) marker.getObject();
		// A station with an empty site_img shows a toast instead of opening ImageShowActivity.
		if (station != null && !"".equals(station.get("site_img").toString())) {
			Intent intent = new Intent(TrainInfoActivity.this,ImageShowActivity.class);
			intent.putExtra("url", station.get("site_img").toString());
			startActivity(intent);
		} else {
			ToastUtils.makeText(TrainInfoActivity.this, "暂无站点信息", Toast.LENGTH_SHORT).show();
		}

	}

	// 自定义content消息窗口
	@SuppressLint("InflateParams")
	@Override
	public View getInfoContents(Marker marker) {
		// getInfoContents and getInfoWindow inflate the same layout and fill it through render.
		View infoContent = getLayoutInflater().inflate(R.layout.amap_info_window, null);
		render(marker, infoContent);
		return infoContent;
	}

	// 自定义window消息窗口
	@SuppressLint("InflateParams")
	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = getLayoutInflater().inflate(R.layout.amap_info_window, null);
		render(marker, infoWindow);
		return infoWindow;
	}

	/**
	 * Shows the marker title in red at size 15, or clears the text view when the marker has no
	 * title.
	 */
	public void render(Marker marker, View view) {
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
		}

	/**
	 * Adapter for the station list; each row shows the station name, its jhtime and an icon chosen
	 * by its state.
	 */
	public class Mapadapter extends BaseAdapter {
		private Context context = null;
		private List<Map<String, Object>> list;

		public Mapadapter(List<Map<String, Object>> list, Context context, TrainInfoActivity mapAty) {
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their ViewHolder in the tag, so findViewById runs only for newly
			// inflated rows.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.map_adapter, null);
				holder = new ViewHolder();
				holder.iv_tp = (ImageView) convertView.findViewById(R.id.iv_tp);
				holder.tv_endstation = (TextView) convertView
						.findViewById(R.id.tv_endstation);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Map<String, Object> mmpi = list.get(position);
			holder.tv_endstation.setText(mmpi.get("site").toString());
			holder.tv_time.setText(mmpi.get("jhtime").toString());
			// States "0" to "3" each pick an icon; any other state keeps whatever icon a recycled
			// row already shows.
			if ("0".equals(mmpi.get("state").toString())) {
				holder.iv_tp.setImageResource(R.drawable.shi);
				holder.tv_time.setText(mmpi.get("jhtime").toString());
			} else if ("1".equals(mmpi.get("state").toString())) {
				holder.iv_tp.setImageResource(R.drawable.shang);
				holder.tv_time.setText(mmpi.get("jhtime").toString());
			} else if ("2".equals(mmpi.get("state").toString())) {
				holder.iv_tp.setImageResource(R.drawable.xia);
				holder.tv_time.setText(mmpi.get("jhtime").toString());
			} else if ("3".equals(mmpi.get("state").toString())) {
				holder.iv_tp.setImageResource(R.drawable.zhong);
				holder.tv_time.setText(mmpi.get("jhtime").toString());
			}
			
			// The listener is bound again on every call, so it always uses the record of the
			// current position.
			holder.tv_endstation.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!"".equals(mmpi.get("site_img").toString())) {
						Intent intent = new Intent(TrainInfoActivity.this,ImageShowActivity.class);
						intent.putExtra("url", mmpi.get("site_img").toString());
						startActivity(intent);
					} else {
						ToastUtils.makeText(TrainInfoActivity.this, "暂无站点信息", Toast.LENGTH_SHORT).show();
					}
					
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView iv_tp;
			TextView tv_endstation;
			TextView tv_time;
		}

	}

	// 右侧菜单
	public void rightmenu() {
		// Packs the line id, type "5", the loaded record and status for InfoRightPopWindow, which
		// is anchored on the details button.
		Map<String,Object> infomap = new HashMap<String,Object>();
		infomap.put("id", id);
		infomap.put("type", "5");
		infomap.put("map", mapInfo);
		infomap.put("status", status);
		new InfoRightPopWindow(TrainInfoActivity.this,infomap).showPopupWindow(details);
	}
	
	// 查询是否已收藏
	public void checkfollow() {
		// The user id and phone come from the application's user map; both must be non-empty to
		// query the server.
		String userId = (String) BjbusApplication.getUsermap().get("v_uid");
		String userCenter = (String) BjbusApplication.getUsermap().get("v_tel");
		if(!"".equals(userId)&&!"".equals(userCenter)) {
			Map<String, Object> maps = new TreeMap<String, Object>();
			maps.put("v_act", "v_follow");
			maps.put("v_mid", "10001");
			maps.put("v_uid", userId);// 用户id
			maps.put("v_tel", userCenter);// 手机号
			maps.put("v_type", "5");// 类型
			maps.put("v_id", id);
			// v_state "3" asks for the current follow state instead of changing it.
			maps.put("v_state", "3");// 状态值
			String Url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(maps);
			HttpUtils.getClient().url(Url).onExecute(new StringCallBack() {
				@Override
				public void onFailed(Throwable error) {
					HttpUtils.showToast(TrainInfoActivity.this,HttpUtils.getErrMsgStr(error.getMessage()));
				}

				@Override
				public void onSucceed(String result) {
					TypeReference<Map<String, Object>> typeRef = new TypeReference<Map<String, Object>>() {};
					Map<String, Object> map = JSON.parseObject(result, typeRef);
					// Worked trace: "00" sets 1, so changeFollow shows follow_btn and leaves
					// followstatus at 2 for the next request; any other status ends with
					// un_follow_btn and followstatus 1.
					if ("00".equals(map.get("v_status"))) {
						followstatus=1;
					} else {
						followstatus=2;
					}
					changeFollow();
				}
			});
		}else {
			// With no user logged in, the same path as a non-"00" reply runs: the label shows
			// un_follow_btn and followstatus ends at 1.
			followstatus=2;
			changeFollow();
		}
		
	}
	/**
	 * A logged-in user sends the stored followstatus as v_state; a user who is not logged in is
	 * sent to LoginActivity with type "finish".
	 */
	public void follow() {
		String userId = (String) BjbusApplication.getUsermap().get("v_uid");
		String userCenter = (String) BjbusApplication.getUsermap().get("v_tel");
		if(!"".equals(userId)&&!"".equals(userCenter)) {
			if(mapInfo==null) {
				ToastUtils.makeText(TrainInfoActivity.this, "网络不给力啊", Toast.LENGTH_SHORT).show();
				return;
			}
			Map<String, Object> maps = new TreeMap<String, Object>();
			maps.put("v_act", "v_follow");
			maps.put("v_mid", "10001");
			maps.put("v_uid", userId);// 用户id
			maps.put("v_tel", userCenter);// 手机号
			maps.put("v_type", "5");// 类型
			// The id comes from the loaded record, not the intent, which is why a null mapInfo
			// stops the request above.
			maps.put("v_id", mapInfo.get("id").toString());
			maps.put("v_state", ""+followstatus);// 状态值
			String Url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(maps);
			HttpUtils.getClient().url(Url).onExecute(new StringCallBack() {
				@Override
				public void onFailed(Throwable error) {
					HttpUtils.showToast(TrainInfoActivity.this,HttpUtils.getErrMsgStr(error.getMessage()));
				}

				@Override
				public void onSucceed(String result) {
					TypeReference<Map<String, Object>> typeRef = new TypeReference<Map<String, Object>>() {};
					Map<String, Object> map = JSON.parseObject(result, typeRef);
					if ("00".equals(map.get("v_status"))) {
						ToastUtils.makeText(TrainInfoActivity.this,map.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
						// Only a successful reply flips the label and followstatus; a failure
						// leaves both as they were and only shows the server's message.
						changeFollow();
					} else {
						ToastUtils.makeText(TrainInfoActivity.this,map.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}else {
			Intent intent = new Intent(TrainInfoActivity.this, LoginActivity.class);
			intent.putExtra("type", "finish");
			startActivity(intent);
		}
		
	}
	
	/**
	 * Each call swaps both the label and the stored state: 1 shows follow_btn and becomes 2, and
	 * anything else shows un_follow_btn and becomes 1.
	 */
	public void changeFollow() {
		if(followstatus==1) {
			tv_follow.setText(R.string.follow_btn);
			followstatus=2;
		}else {
			followstatus=1;
			tv_follow.setText(R.string.un_follow_btn);
		}
		tv_follow.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Loads the line record behind a progress dialog, fills the header, sets the station adapter,
	 * creates the map on the first load and starts polling when the record has a uuid.
	 */
	public void getdata() {
		Pdialog = ProgressDialog.show(TrainInfoActivity.this, "请稍等", "数据加载中");
		// The user can cancel the dialog; the callback still dismisses it when the response
		// arrives.
		Pdialog.setCancelable(true);
		Map<String, Object> maps = new TreeMap<>();
		maps.put("v_act", "v_traininfo");
		maps.put("v_mid", "10001");
		maps.put("v_id", id);
		String Url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(maps);
		HttpUtils.getClient().url(Url).onExecute(new StringCallBack() {
			@Override
			public void onFailed(Throwable error) {
				Pdialog.dismiss();
				HttpUtils.showToast(TrainInfoActivity.this,HttpUtils.getErrMsgStr(error.getMessage()));
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSucceed(String result) {
				Pdialog.dismiss();
				TypeReference<Map<String, Object>> typeRef = new TypeReference<Map<String, Object>>() {};
				Map<String, Object> map = JSON.parseObject(result, typeRef);
				// A missing v_data stops here after a toast, leaving mapInfo null, so the buttons
				// that check it stay inactive.
				mapInfo = (Map<String, Object>) map.get("v_data");
				if (mapInfo == null) {
					ToastUtils.makeText(TrainInfoActivity.this, "网络不给力啊", Toast.LENGTH_SHORT).show();
					return;
				}
				tv_title.setText(mapInfo.get("name").toString());
				tv_price.setText("优惠价格："+ mapInfo.get("price"));
				tv_zxtime.setText("走行时间：" + mapInfo.get("take_time") + "分钟");
				tv_yytime.setText("营业时间：" + mapInfo.get("operation_time"));
				// The operating-date line stays hidden unless operdate is non-empty.
				if(!"".equals(mapInfo.get("operdate"))) {
					tv_yydate.setText("运营日期："+mapInfo.get("operdate"));
					tv_yydate.setVisibility(View.VISIBLE);
				}
				tv_aprice.setText("线路原价："+ mapInfo.get("oprice"));
				v_line_point = (List<Map<String, Object>>) mapInfo.get("linelxy");
				v_line_station_point = (List<Map<String, Object>>) mapInfo.get("siteinfo");
				mapadapter = new Mapadapter(v_line_station_point,TrainInfoActivity.this, new TrainInfoActivity());
				lv_cs.setAdapter(mapadapter);
				// The map is fetched and set up only once, so the listeners are registered a
				// single time.
				if (aMap == null) {
					aMap = mapView.getMap();
					setUpMap();
				}
				// Polling starts only for a non-empty uuid: the first run comes after 100 ms, and
				// each run posts itself again 30000 ms later.
				uuid = mapInfo.get("uuid").toString();
				if (uuid != null && !"".equals(uuid)) {
					runnable = new Runnable() {
						@Override
						public void run() {
							realtimeline();
							handler.postDelayed(this, 30000);
						}
					};
					handler.postDelayed(runnable, 100);
				}
				showlines();
			}
		});
	}

}
