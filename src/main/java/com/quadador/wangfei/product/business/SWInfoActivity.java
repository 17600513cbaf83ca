/*
 * Shows one commuter bus line: it loads the line's details by the "id" extra, fills an info panel,
 * decides which booking buttons appear, draws the route and stations on an AMap view, and
 * refreshes live bus markers every 15 seconds. onCreate binds views and fires getdata; the rest of
 * the setup (map listeners, station list adapter, polling runnable) happens only in getdata's
 * success callback. mapInfo is the shared state: every button handler reads it, price lookups add
 * pricing keys to it before handing it on, and it stays null until the load succeeds. A drag
 * handle resizes the station list panel, and a follow toggle keeps its label in step with the
 * server's follow state.
 */
package com.quadador.wangfei.product.business;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

/**
 * Also acts as the map's marker-click, info-window and location-source handler, so setUpMap can
 * register this activity for all of them.
 */
public class SWInfoActivity extends Activity implements AMap.OnMarkerClickListener,AMap.OnInfoWindowClickListener,AMap.InfoWindowAdapter,LocationSource,AMapLocationListener {
	private AMap aMap;
	/**
	 * Polling task that calls realtimeline and reschedules itself; it stays null until getdata
	 * succeeds, so onStart's post before then has nothing to run.
	 */
	private Runnable runnable;
	/**
	 * Created on the main thread, so the polling task and the marker updates run on the UI thread.
	 */
	private Handler handler  = new Handler();
	/**
	 * Route vertices, each a map with "latitude" and "longitude" strings, taken from the "linelxy"
	 * list in the response.
	 */
	private List<Map<String, Object>> v_line_point;
	/**
	 * Station entries from "siteinfo"; these feed the station markers and the list adapter, and
	 * each one carries site, coordinate, jhtime, state and site_img.
	 */
	private List<Map<String, Object>> v_line_station_point;
	private MapView mapView;
	private ImageButton leftButton;
	private TranslateAnimation animation;
	private LinearLayout infoLayout;
	private Button dragHandle;
	
	private RelativeLayout.LayoutParams linearParams;
	private TextView tv_title,tv_gotime,tv_ishave,tv_price,tv_starttime,tv_follow,tv_prate,tv_xlbz;
	private LinearLayout ll_info,ll_button;
	private RelativeLayout rl_bt;
	private Button details,bt_more,bt_single,bt_moretime;
	private ListView lv_cs;
	private Mapadapter mapadapter;
	/**
	 * Raw Y of the last MOVE event, so each MOVE shifts the handle only by the distance since the
	 * previous one.
	 */
	private int lastY;
	/**
	 * Raw Y at finger down and finger up; their difference tells the UP handler whether this was a
	 * tap (under 5 px) or a drag, and in which direction.
	 */
	private int lastYup,lastYdown;
	/**
	 * Expanded panel height, recomputed on each ACTION_DOWN as half of the space the fixed views
	 * leave free.
	 */
	private int heing;
	private String uuid="",id="";
	/**
	 * Holds the v_state value the next follow() request will send: 1 to follow, 2 to unfollow.
	 * changeFollow flips it each time the label is updated.
	 */
	private int followstatus=1;
	/**
	 * Line details from v_data; null until getdata succeeds, which is why the buttons check it
	 * before use.
	 */
	private Map<String,Object> mapInfo;
	private Marker marker2;
	private String buystatus,dateString="";
	private ProgressDialog Pdialog;
	private List<Map<String,Object>> mapline;
	/**
	 * Limit-day data used by the xxr dialog: map_xx maps an option label to its date string,
	 * map_xxend maps the same label to a sold-out note, and listxxh fixes the order of the
	 * options.
	 */
	private Map<String,Object> map_xx=new HashMap<String, Object>();
	private Map<String,Object> map_xxend=new HashMap<String, Object>();
	private List<String> listxxh=new ArrayList<String>();
	private String[] xxrString;
	/**
	 * Live bus markers from the last poll, kept so the next poll can remove them before it draws
	 * new ones.
	 */
	private ArrayList<Marker> marks = new ArrayList<Marker>();
	/**
	 * Order matters here: mapView.onCreate must receive the saved state before the map is used.
	 * getdata is called before the views are bound, so its response must not arrive before that
	 * binding.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.swbc_info);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);

		// getExtras() must be non-null: the activity requires an "id" extra, and the line, price
		// and polling requests all use it.
		id=getIntent().getExtras().getString("id");
		
		getdata();
		infoLayout = (LinearLayout) findViewById(R.id.linelayout1);
		lv_cs=(ListView)findViewById(R.id.lv_cs);
		rl_bt=(RelativeLayout)findViewById(R.id.rl_bt);
		ll_info=(LinearLayout)findViewById(R.id.ll_info);
		ll_button=(LinearLayout)findViewById(R.id.ll_button);
		linearParams = (RelativeLayout.LayoutParams) infoLayout.getLayoutParams();
		bt_more=(Button)findViewById(R.id.bt_more);
		bt_single=(Button)findViewById(R.id.bt_single);
		bt_moretime=(Button)findViewById(R.id.bt_moretime);
		leftButton= (ImageButton) findViewById(R.id.leftButton);
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_gotime=(TextView)findViewById(R.id.tv_gotime);
		tv_ishave=(TextView)findViewById(R.id.tv_ishave);
		tv_price=(TextView)findViewById(R.id.tv_price);
		tv_starttime=(TextView)findViewById(R.id.tv_starttime);
		tv_follow=(TextView)findViewById(R.id.tv_follow);
		tv_prate=(TextView)findViewById(R.id.tv_prate);
		tv_xlbz=(TextView)findViewById(R.id.tv_xlbz);
		details=(Button)findViewById(R.id.bt_details);
		// Opens the right-hand popup, but only once line details are loaded.
		details.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mapInfo==null){
					ToastUtils.makeText(SWInfoActivity.this, "请重新加载线路详情", Toast.LENGTH_SHORT).show();
					return;
				}
				rightmenu();
			}
		});
		bt_single.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mapInfo==null){
					ToastUtils.makeText(SWInfoActivity.this, "请重新加载线路详情", Toast.LENGTH_SHORT).show();
					return;
				}
				// Single-trip booking happens only when dryz_status is "1". The price request uses
				// v_state "5" and the dryz_data date, the same request swbcprice builds for other
				// modes.
				if("1".equals(mapInfo.get("dryz_status"))){
					Map<String, Object> map = new TreeMap<String, Object>();
					map.put("v_act", "v_oswprice");
					map.put("v_mid", "10001");
					map.put("v_bid", id);
					map.put("v_bdate", mapInfo.get("dryz_data").toString());
					map.put("v_num", "1");
					map.put("v_state", "5");
					String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(map);
					HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
						@Override
						public void onFailed(Throwable t) {
							HttpUtils.showToast(SWInfoActivity.this, HttpUtils.getErrMsgStr(t.getMessage()));
						}
						@Override
						public void onSucceed(String xmlstring) {
							Map<String, Object> map = JSON.parseObject(xmlstring, new TypeReference<Map<String,Object>>() {
							});
							if("00".equals(map.get("v_status"))){
								Map<String,Object> map_v=(Map<String, Object>) map.get("v_data");
								Intent intent=new Intent(SWInfoActivity.this,SWIOActivity.class);
								// Adds the booking mode, date and the three price fields to
								// mapInfo so SWIOActivity receives them in one Serializable map.
								mapInfo.put("status", "5");
								mapInfo.put("sdate", mapInfo.get("dryz_data").toString());
								mapInfo.put("discount", ((String)map_v.get("srate")).toString());//折扣率
								mapInfo.put("original", ((String)map_v.get("sprice")).toString());//原价
								mapInfo.put("market", ((String)map_v.get("fprice")).toString());//市场价
								intent.putExtra("map", (Serializable) mapInfo);
								startActivity(intent);
							}else{
								ToastUtils.makeText(SWInfoActivity.this, map.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();	
							}
						}
					});
				}
			}
		});
		// Lists the start time ("bstime") of each entry in more_line. Picking one opens this
		// activity again for that entry's "bid" and finishes the current one, so only one detail
		// screen stays in the back stack.
		bt_moretime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// mapline is set only when the response has "more_line", and the button is only
				// made visible in that case.
				String[] timestring=new String[mapline.size()];
				for(int i=0;i<mapline.size();i++){
					timestring[i]=mapline.get(i).get("bstime").toString();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(SWInfoActivity.this);
				builder.setTitle("多时间段");
				builder.setItems(timestring, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent=new Intent(SWInfoActivity.this, SWInfoActivity.class);
						intent.putExtra("id", mapline.get(which).get("bid").toString());
						startActivity(intent);
						finish();
					}
				});
				builder.create().show();
			}
		});
		// sheight reserves 50 px below the screen height; the drag limits below are measured
		// against it.
		DisplayMetrics dm=getResources().getDisplayMetrics();
		final int swidth=dm.widthPixels;
		final int sheight=dm.heightPixels-50;
		dragHandle = (Button) findViewById(R.id.btn);
		// A zero-offset translation produces no visible movement. The panel actually resizes
		// because linearParams.height is reassigned and passed back to setLayoutParams.
		animation = new TranslateAnimation(0, 0, 0, 0);
		animation.setDuration(1000);
		infoLayout.startAnimation(animation);
		dragHandle.startAnimation(animation);
		// The panel starts collapsed at height 0.
		linearParams.height=0;
		infoLayout.setLayoutParams(linearParams);

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// Drag handle: MOVE follows the finger up to the half-height limit, and UP snaps the panel
		// to either 0 or heing.
		dragHandle.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					lastY = (int) event.getRawY();
					lastYdown = (int) event.getRawY();
					// tops is the combined height of the four fixed views. For example, with
					// heightPixels 1920, sheight is 1870; if tops is 600, heing is (1870-600)/2 =
					// 635.
					tops=rl_bt.getHeight()+ll_info.getHeight()+dragHandle.getHeight()+ll_button.getHeight();
					heing=(sheight-tops)/2;
					break;
				case MotionEvent.ACTION_MOVE:
					// dy is relative to the previous event, not to the touch-down point, so the
					// handle tracks the finger incrementally.
					int dy = (int) event.getRawY() - lastY;
					int left = v.getLeft();
					int top = v.getTop()+ dy;
					int right = v.getRight();
					int bottom = v.getBottom()+dy;
					// Clamps the handle horizontally within the screen width. Vertically, top
					// stays between 0 and sheight-tops and bottom stays no lower than sheight.
					if (left < 0) {
						left = 0;
						right = left + v.getWidth();
					}
					if (right > swidth) {
						right = swidth;
						left = right - v.getWidth();
					}
					if (top < 0) {
						top = 0;
						bottom = top + v.getHeight();
					}
					if (top > sheight-tops) {
						top = sheight-tops;
						bottom = top + v.getHeight();
					}
					if (bottom > sheight) {
						bottom = sheight;
						top = bottom - v.getHeight();
					}
					// The handle moves only while top is below heing. The panel height is set to
					// that top value, so dragging grows the panel up to, but not including, heing.
					if(top<heing){
						v.layout(left, top, right, bottom);
						lastY = (int) event.getRawY();
						 animation = new TranslateAnimation(0, 0, 0, 0);
						 animation.setDuration(50*1000);
						 infoLayout.startAnimation(animation);
						 dragHandle.startAnimation(animation);
						 linearParams.height=top;
						 infoLayout.setLayoutParams(linearParams);
					}
					
					break;
				// Movement under 5 px counts as a tap and toggles the panel between 0 and heing. A
				// longer drag snaps it to heing if the finger moved up (down Y greater than up Y),
				// or to 0 if it moved down.
				case MotionEvent.ACTION_UP:
					lastYup= (int) event.getRawY();
					if(Math.abs(lastYdown-lastYup)<5){
						if(linearParams.height!=0){
							animation = new TranslateAnimation(0, 0, 0, 0);
							animation.setDuration(50*1000);
							infoLayout.startAnimation(animation);
							dragHandle.startAnimation(animation);
							linearParams.height=0;
							 infoLayout.setLayoutParams(linearParams);
						}else{
							animation = new TranslateAnimation(0, 0, 0, 0);
							animation.setDuration(50*1000);
							infoLayout.startAnimation(animation);
							dragHandle.startAnimation(animation);
							linearParams.height=heing;
							 infoLayout.setLayoutParams(linearParams);
						}
						
					}else{
						if(lastYdown>lastYup){
							//上移
							animation = new TranslateAnimation(0, 0, 0, 0);
							animation.setDuration(50*1000);
							infoLayout.startAnimation(animation);
							dragHandle.startAnimation(animation);
							linearParams.height=heing;
							 infoLayout.setLayoutParams(linearParams);
						}else{
							//下移
							animation = new TranslateAnimation(0, 0, 0, 0);
							animation.setDuration(50*1000);
							infoLayout.startAnimation(animation);
							dragHandle.startAnimation(animation);
							linearParams.height=0;
							 infoLayout.setLayoutParams(linearParams);
						}
					}
					// Runs after the branch above. For movements over 50 px, the height set here
					// is the one left in place, and its direction mapping is the reverse of the
					// earlier branch.
					if(Math.abs(lastYdown-lastYup)>50){
						if(lastYdown>lastYup){
							//上移
							animation = new TranslateAnimation(0, 0, 0, 0);
							animation.setDuration(500);
							infoLayout.startAnimation(animation);
							dragHandle.startAnimation(animation);
							linearParams.height=0;
							 infoLayout.setLayoutParams(linearParams);
						}else{
							//下移
							animation = new TranslateAnimation(0, 0, 0, 0);
							animation.setDuration(500);
							infoLayout.startAnimation(animation);
							dragHandle.startAnimation(animation);
							linearParams.height=heing;
							 infoLayout.setLayoutParams(linearParams);
							
						}
					}
					break;
				}
				// Returning false lets the Button's own touch handling run. Because a Button is
				// clickable, it still receives the MOVE and UP events.
				return false;
			}

			
		});
		
		// The follow label toggles through follow(), which needs loaded details because it sends
		// mapInfo's own "id".
		tv_follow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mapInfo==null){
					ToastUtils.makeText(SWInfoActivity.this, "请重新加载线路详情", Toast.LENGTH_SHORT).show();
					return;
				}
				follow();
			}
		});
		
	}
	
	/**
	 * Combined height of the fixed views, captured at ACTION_DOWN and used to clamp MOVE.
	 */
	private int tops;
	

	/**
	 * Called once, when the map is first fetched in getdata's success path, so the route data is
	 * already present when markers are added.
	 */
	private void setUpMap() {
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		addMarkersToMap();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Restarts polling after onStop removed it. This only has an effect once getdata has
		// created the runnable.
		handler.postDelayed(runnable, 100);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// Runs on every resume, so the follow label is re-checked after returning from the login
		// screen.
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
		// Removing callbacks stops polling; jumpPoint's animation uses its own local Handler and
		// is not affected.
		handler.removeCallbacks(runnable);
	}
	@Override
	protected void onStop() {
		super.onStop();
		handler.removeCallbacks(runnable);
	}
	
	
	/**
	 * Centres the camera on the first route vertex when there is one, draws the route, then sets
	 * zoom 13.
	 */
	private void addMarkersToMap() {
		if(v_line_point!=null){
			if(v_line_point.size()>0){
				LatLng latll=new LatLng(Double.parseDouble(v_line_point.get(0).get("latitude").toString()), Double.parseDouble(v_line_point.get(0).get("longitude").toString()));
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(latll));
			}
		}
		showlines();
		aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
	}
	
	/**
	 * Each call adds one red 10-px polyline through all route vertices and one marker per station
	 * that has a coordinate.
	 */
	private void showlines() {
		PolylineOptions polylineOptions = new PolylineOptions();
		  
		if(v_line_point!=null){
			 if(v_line_point.size()>0){
				  for(Map<String, Object> map:v_line_point){
						double latitude=Double.parseDouble(map.get("latitude").toString());
						double longitude=Double.parseDouble(map.get("longitude").toString());
						LatLng latLng= new LatLng(latitude, longitude);
						polylineOptions.add(latLng);
					}
			 }
		}
		polylineOptions.width(10);    
		polylineOptions.color(Color.RED);
		aMap.addPolyline(polylineOptions);
		int i=0;
		// The counter i advances only for stations that get a marker. The first drawn station gets
		// the start icon, the one whose counter equals list size minus one gets the end icon, and
		// the rest get the bus-stop icon.
		for(Map<String, Object> map:v_line_station_point){
			if(map.get("coordinate")==null||"".equals(map.get("coordinate").toString())){
				continue;
			}
			String coordinate=map.get("coordinate").toString();
			// The coordinate string is "longitude,latitude": index 0 is longitude and index 1 is
			// latitude. For example, "116.40,39.90" gives latitude 39.90 and longitude 116.40.
			String[] array=coordinate.split(",");
			
			double latitude=Double.parseDouble(array[1]);
			double longitude=Double.parseDouble(array[0]);
			MarkerOptions markerOptions = new MarkerOptions();
			if(i==0){
				markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.dir_start));
			}else if(i==v_line_station_point.size()-1){
				markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.dir_end));
			}else{
				markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.cbus));
			}
			markerOptions.position(new LatLng(latitude, longitude)).anchor(0.5f,0.5f)
					.title(map.get("site").toString()).draggable(true);
			i++;
			// Storing the station map on the marker lets onInfoWindowClick find its site_img
			// later.
			aMap.addMarker(markerOptions).setObject(map);
		}
	}
	/**
	 * One poll of the live bus positions for this line (v_type "1"). On success it replaces every
	 * bus marker.
	 */
	private void realtimeline() {
		Map<String, Object> map = new TreeMap<String, Object>();
		map.put("v_act", "v_busgps");
		map.put("v_mid", "10001");
		map.put("v_id", id);
		map.put("v_type", "1");

		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(map);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			@Override
			public void onFailed(Throwable t) {
				HttpUtils.showToast(SWInfoActivity.this, HttpUtils.getErrMsgStr(t.getMessage()));
			}
			@Override
			public void onSucceed(String xmlstring) {
				Map<String, Object> map = JSON.parseObject(xmlstring, new TypeReference<Map<String, Object>>() {
				});
				if("00".equals(map.get("v_status"))){
					List<Map<String,Object>> list=(List<Map<String, Object>>) map.get("v_data");
					// Old markers are removed from the map first, so each poll shows only the
					// latest positions.
					if(marks!=null&&marks.size()>0){
						for(int i=0;i<marks.size();i++){
							marks.get(i).remove();
						}
						marks=new ArrayList<Marker>();
					}
					for(int i=0;i<list.size();i++){
						Map<String,Object> map_ll=list.get(i);
						MarkerOptions markerOptions = new MarkerOptions();
						double latitude=Double.parseDouble(map_ll.get("latitude").toString());
						double longitude=Double.parseDouble(map_ll.get("longitude").toString());
						markerOptions.position(new LatLng(latitude, longitude));
						markerOptions.anchor(0.5f,0.5f);
						markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.noarrive));
						Marker marker=aMap.addMarker(markerOptions);
						marks.add(marker);
					}
				}
				
			}
		});
	}
	@Override
	public boolean onMarkerClick(final Marker marker) {
		if(marker.equals(marker2)){
			if (aMap != null) {
				jumpPoint(marker);
			}
		}
		// Returning false leaves the map's default marker handling (such as showing the info
		// window) in place.
		return false;
	}
	
	
	/**
	 * Animates the marker over 1500 ms from a point 100 px above CommonUtil.BEIJING on screen down
	 * to BEIJING itself, with a bounce easing, updating roughly every 16 ms.
	 */
	public void jumpPoint(final Marker marker) {
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		Projection proj = aMap.getProjection();
		Point startPoint = proj.toScreenLocation(CommonUtil.BEIJING);
		startPoint.offset(0, -100);
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final long duration = 1500;
		final Interpolator interpolator = new BounceInterpolator();
		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				// t is the eased fraction of elapsed/duration. At t=0 the position equals
				// startLatLng and at t=1 it equals BEIJING; for example, at t=0.5 the latitude is
				// halfway between the two.
				float t = interpolator.getInterpolation((float) elapsed
						/ duration);
				double lng = t * CommonUtil.BEIJING.longitude + (1 - t)
						* startLatLng.longitude;
				double lat = t * CommonUtil.BEIJING.latitude + (1 - t)
						* startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				// Stops rescheduling once the eased value reaches 1.
				if (t < 1.0) {
					handler.postDelayed(this, 16);
				}
			}
		});
	}
	
	@Override
	public void onInfoWindowClick(Marker arg0) {
		// The station rides on its marker; the bus markers carry none.
		Map<String, Object> station=(Map<String, Object>) arg0.getObject();
		// The "site_img" key must be present on a station map; an empty value shows the
		// no-station-info toast instead of opening the image.
		if(station!=null&&!"".equals(station.get("site_img").toString())){
			Intent intent=new Intent(SWInfoActivity.this, ImageShowActivity.class);
			intent.putExtra("url", station.get("site_img").toString());
			startActivity(intent);
		}else{
			ToastUtils.makeText(SWInfoActivity.this, "暂无站点信息", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Inflates the same layout and renders it the same way as getInfoWindow.
	 */
	@SuppressLint("InflateParams") @Override
	public View getInfoContents(Marker arg0) {
		View infoContent = getLayoutInflater().inflate(
				R.layout.amap_info_window, null);
		render(arg0, infoContent);
		return infoContent;
	}

	/**
	 * Because this returns a non-null view, the map uses it as the whole info window.
	 */
	@SuppressLint("InflateParams") @Override
	public View getInfoWindow(Marker arg0) {
		View infoWindow = getLayoutInflater().inflate(
				R.layout.amap_info_window, null);
        render(arg0, infoWindow);
        return infoWindow;
	}
	
	/**
	 * Shows the marker title in red at size 15, or an empty string when the marker has no title
	 * (as with bus markers).
	 */
	public void render(Marker marker,View view) {
		String title=marker.getTitle();
		TextView titleUi =((TextView) view.findViewById(R.id.title));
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
	 * Passes the line id, type "1" and the full details map to the popup, which is anchored to the
	 * details button.
	 */
	public void rightmenu() {
		Map<String,Object> mapid=new HashMap<String, Object>();
		mapid.put("id", id);
		mapid.put("type", "1");
		mapid.put("map", mapInfo);
		
		InfoRightPopWindow popWindow = new InfoRightPopWindow(this,mapid);//实例化popupwindow
		popWindow.showPopupWindow(details);
	}
	
	//关注检查
	public void checkfollow() {
		// An empty uid or phone number is treated as logged out. In that case followstatus becomes
		// 2 and changeFollow then shows the follow label and sets it to 1.
		String resid=(String) BjbusApplication.getUsermap().get("v_uid");
		String ts=(String) BjbusApplication.getUsermap().get("v_tel");
		if("".equals(resid)||"".equals(ts)){
			followstatus=2;
			changeFollow();
		}else{
			Map<String, Object> map = new TreeMap<String, Object>();
			map.put("v_act", "v_follow");
			map.put("v_mid", "10001");
			map.put("v_uid", resid);
			map.put("v_tel", ts);
			map.put("v_type", "1");
			map.put("v_id", id);
			map.put("v_state", "3");//1 关注；2 取消关注；3 查询状态
			String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(map);

			HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
				@Override
				public void onFailed(Throwable t) {
					HttpUtils.showToast(SWInfoActivity.this, HttpUtils.getErrMsgStr(t.getMessage()));
				}

				@Override
				public void onSucceed(String xmlstring) {
					Map<String, Object> map = JSON.parseObject(xmlstring, new TypeReference<Map<String, Object>>() {
					});
					// A "00" status sets 1, and changeFollow turns that into the unfollow-side
					// value 2 with the follow_btn label. Any other status ends with 1 and the
					// un_follow_btn label. Either way, followstatus is left as the v_state the
					// next tap should send.
					if("00".equals(map.get("v_status"))){
						followstatus=1;
					}else{
						followstatus=2;
					}
					changeFollow();
					
				}
			});
		}
	}
	
	//关注按钮
	
	public void follow() {
		// A logged-out user is sent to LoginActivity with type "finish"; onResume then re-runs
		// checkfollow on return.
		String resid=(String) BjbusApplication.getUsermap().get("v_uid");
		String ts=(String) BjbusApplication.getUsermap().get("v_tel");
		if("".equals(resid)||"".equals(ts)){
			//跳转登陆
			Intent intent=new Intent(SWInfoActivity.this,LoginActivity.class);
			intent.putExtra("type", "finish");
			startActivity(intent);
		}else{
			Map<String, Object> map = new TreeMap<String, Object>();
			map.put("v_act", "v_follow");
			map.put("v_mid", "10001");
			map.put("v_uid", resid);
			map.put("v_tel", ts);
			map.put("v_type", "1");
			// Uses the id from the loaded details, while checkfollow uses the intent's id.
			map.put("v_id", mapInfo.get("id").toString());
			// Sends the pending action held in followstatus; on success, changeFollow flips both
			// the label and the value for the next tap.
			map.put("v_state", followstatus+"");//1 关注；2 取消关注；3 查询状态
			String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(map);

			HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
				@Override
				public void onFailed(Throwable t) {
					HttpUtils.showToast(SWInfoActivity.this, HttpUtils.getErrMsgStr(t.getMessage()));
				}

				@Override
				public void onSucceed(String xmlstring) {
					Map<String, Object> map = JSON.parseObject(xmlstring, new TypeReference<Map<String, Object>>() {
					});
					if("00".equals(map.get("v_status"))){
						ToastUtils.makeText(SWInfoActivity.this, map.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
						changeFollow();
					}else{
						ToastUtils.makeText(SWInfoActivity.this, map.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
					}
					
				}
			});
		}
	}
	
	/**
	 * Always makes the label visible; the two branches swap followstatus between 1 and 2.
	 */
	public void changeFollow(){
		if(followstatus==1){
			tv_follow.setText(R.string.follow_btn);
			followstatus=2;
		}else{
			followstatus=1;
			tv_follow.setText(R.string.un_follow_btn);
		}
		tv_follow.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Loads line details and wires up the whole screen. On a non-"00" status it shows the server
	 * message and finishes the activity.
	 */
	public void getdata() {
		// The dialog can be cancelled and is dismissed only on success.
		Pdialog = ProgressDialog.show(SWInfoActivity.this,
				"请稍等", "数据加载中");
		Pdialog.setCancelable(true);
		
		Map<String, Object> map = new TreeMap<String, Object>();
		map.put("v_act", "v_swinfo");
		map.put("v_mid", "10001");
		map.put("v_id", id);
		
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(map);

		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			@Override
			public void onFailed(Throwable t) {
				HttpUtils.showToast(SWInfoActivity.this, HttpUtils.getErrMsgStr(t.getMessage()));
			}

			@Override
			public void onSucceed(String xmlstring) {
				Pdialog.dismiss();
				Map<String, Object> map = JSON.parseObject(xmlstring, new TypeReference<Map<String, Object>>() {
				});
				if ("00".equals(map.get("v_status"))) {
						mapInfo = (Map<String, Object>) JSON.parseObject(xmlstring, new TypeReference<Map<String, Object>>() {
						}).get("v_data");
						tv_title.setText(mapInfo.get("name").toString());
						tv_gotime.setText("预计行走时间："+mapInfo.get("yjzxsj")+"分钟");
						tv_ishave.setText("剩余座位："+mapInfo.get("syseats"));
						tv_price.setText("单次价格：￥"+mapInfo.get("dcprice"));
						tv_starttime.setText("发车时间："+mapInfo.get("stime"));
						// Counts the booking buttons that get shown; the button row becomes
						// visible only if at least one does.
						int btnuseable=0;
						if("1".equals(mapInfo.get("dryz_status"))){//单次展示
							bt_single.setBackgroundColor(getResources().getColor(R.color.orange));;
							btnuseable++;
						}else{
							bt_single.setVisibility(View.GONE);
						}
						// bt_more appears when any of the five booking flags is "1". If exactly
						// one of them is set, that mode gets its own label and action; any other
						// mix falls through to the calendar screen.
						if("1".equals(mapInfo.get("xzq_status"))||"1".equals(mapInfo.get("xxr_status"))||"1".equals(mapInfo.get("cryz_status"))||"1".equals(mapInfo.get("zzq_status"))||"1".equals(mapInfo.get("syr_status"))){
							bt_more.setBackgroundColor(getResources().getColor(R.color.orange));;
							btnuseable++;
							// Only zzq set: the rest-of-month booking calls swbcprice with state
							// "1" and the zzq_data dates.
							if("1".equals(mapInfo.get("zzq_status"))&&(!"1".equals(mapInfo.get("xzq_status")))&&(!"1".equals(mapInfo.get("syr_status")))&&(!"1".equals(mapInfo.get("xxr_status")))&&(!"1".equals(mapInfo.get("cryz_status")))){
								//剩余月预定
								bt_more.setText(R.string.all_month_order);
								bt_more.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										swbcprice("1",mapInfo.get("zzq_data").toString());
									}
								});
							}else if((!"1".equals(mapInfo.get("zzq_status")))&&("1".equals(mapInfo.get("xzq_status")))&&(!"1".equals(mapInfo.get("syr_status")))&&(!"1".equals(mapInfo.get("xxr_status")))&&(!"1".equals(mapInfo.get("cryz_status")))){
								//下月预订
								bt_more.setText(R.string.next_month_order);
								// Only xzq set: opens this activity again for the next-month line
								// named by "xzq_id", without finishing this one.
								bt_more.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										//下月预订
										Intent intent=new Intent(SWInfoActivity.this, SWInfoActivity.class);
										intent.putExtra("type","ykxl");
										intent.putExtra("id", mapInfo.get("xzq_id").toString());
										startActivity(intent);
									}
								});
							}else if((!"1".equals(mapInfo.get("zzq_status")))&&(!"1".equals(mapInfo.get("xzq_status")))&&(!"1".equals(mapInfo.get("syr_status")))&&(!"1".equals(mapInfo.get("xxr_status")))&&("1".equals(mapInfo.get("cryz_status")))){
								//次日预订
								bt_more.setText(R.string.tomrrow_order);
								bt_more.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										// Only cryz set: booking state "3". The date gets a
										// trailing comma, so "2" becomes "2," in the request.
										String dateString=mapInfo.get("cryz_data").toString()+",";
										swbcprice("3",dateString);
									}
								});
							}else if((!"1".equals(mapInfo.get("zzq_status")))&&(!"1".equals(mapInfo.get("xzq_status")))&&(!"1".equals(mapInfo.get("syr_status")))&&("1".equals(mapInfo.get("xxr_status")))&&(!"1".equals(mapInfo.get("cryz_status")))){
								//限行选择
								bt_more.setText(R.string.limit_line_order);
								bt_more.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										//限行选择
										map_xx=(Map<String, Object>) mapInfo.get("xxr_data");
										listxxh=CommonUtil.maps(map_xx);
										map_xxend=(Map<String, Object>) mapInfo.get("xxr_desc");
										xxrString=new String[listxxh.size()];
										for(int i=0;i<listxxh.size();i++){
											Object end=map_xxend.get(listxxh.get(i));
											String valuestring=end==null?null:end.toString().trim();
											if(valuestring==null||"".equals(valuestring)){
												xxrString[i]=listxxh.get(i);
											}else{
												xxrString[i]=listxxh.get(i)+"        "+valuestring+"已售罄";
											}
										}
										
										//弹出提示窗口
										AlertDialog.Builder builder = new AlertDialog.Builder(SWInfoActivity.this);
										builder.setTitle("限行选项（限行尾号）");
										builder.setItems(xxrString, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// The chosen label's value from xxr_data becomes the
												// date for a state "4" price request.
												dateString=map_xx.get(listxxh.get(which)).toString();
												swbcprice("4",dateString);
											}
										});
										builder.create().show();
									}
								});
							}else{
								// More than one booking flag is set: this opens SWCalActivity with
								// the details. The inner check repeats the outer flag test because
								// the click runs later against the current mapInfo.
								bt_more.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										if(mapInfo==null){
											ToastUtils.makeText(SWInfoActivity.this, "请重新加载线路详情", Toast.LENGTH_SHORT).show();
										}else{
											if("1".equals(mapInfo.get("xzq_status"))||"1".equals(mapInfo.get("xxr_status"))||"1".equals(mapInfo.get("cryz_status"))||"1".equals(mapInfo.get("zzq_status"))||"1".equals(mapInfo.get("syr_status"))){
												Intent intent=new Intent(SWInfoActivity.this,SWCalActivity.class);
												intent.putExtra("map", (Serializable) mapInfo);
												startActivity(intent);
											}else{
												ToastUtils.makeText(SWInfoActivity.this, "剩余日预定已售罄", Toast.LENGTH_SHORT).show();
											}
										}
									}
								});
							}
						}else{
							bt_more.setVisibility(View.GONE);
						}
						// Discount and route-note text are hidden only when the value is exactly
						// an empty string.
						if("".equals(mapInfo.get("prate"))){
							tv_prate.setVisibility(View.GONE);
						}else{
							tv_prate.setText(mapInfo.get("prate").toString());
							tv_prate.setVisibility(View.VISIBLE);
						}
						
						if("".equals(mapInfo.get("xlbz"))){
							tv_xlbz.setVisibility(View.GONE);
						}else{
							tv_xlbz.setText(mapInfo.get("xlbz").toString());
							tv_xlbz.setVisibility(View.VISIBLE);
							
						}
						
						// The multi-time button is shown only for a non-empty "more_line" list.
						if(mapInfo.containsKey("more_line")){
							mapline=(List<Map<String, Object>>) mapInfo.get("more_line");
							if(mapline.size()>0){
								bt_moretime.setVisibility(View.VISIBLE);
								bt_moretime.setBackgroundColor(getResources().getColor(R.color.orange));
								btnuseable++;
							}
						}
						if(btnuseable>0){
							ll_button.setVisibility(View.VISIBLE);
						}
						
						tv_follow.setVisibility(View.VISIBLE);
						v_line_point=(List<Map<String, Object>>) mapInfo.get("linelxy");
						v_line_station_point=(List<Map<String, Object>>) mapInfo.get("siteinfo");
						
						// Feeds the station list with the same station maps the markers use.
						mapadapter =new Mapadapter(v_line_station_point, SWInfoActivity.this, new SWInfoActivity());
						lv_cs.setAdapter(mapadapter);
						// The map is fetched and its listeners set only once, even if this
						// callback runs again.
						if (aMap == null) {
							aMap = mapView.getMap();
							setUpMap();
						}
						
						// Polls bus positions 50 ms after the load and then every 15 seconds until
						// onStop or onDestroy removes the runnable.
						runnable = new Runnable() {
							@Override
							public void run() {
								realtimeline();
								handler.postDelayed(this, 15*1000);
							}
						};
						handler.postDelayed(runnable, 50);
						// Draws the route and stations once more after setUpMap has already drawn
						// them through addMarkersToMap.
						showlines();
					
				} else {
					ToastUtils.makeText(SWInfoActivity.this, map.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
					finish();
				}
				
			}
		});
	}

	
	
	
	/**
	 * Forwards each location fix to the map's listener, but only while the location source is
	 * active.
	 */
	@Override
	public void onLocationChanged(AMapLocation arg0) {
		if (mListener != null) {
			mListener.onLocationChanged(arg0);
		}
	}
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	private LocationSource.OnLocationChangedListener mListener;

	/**
	 * Creates and starts the location client only once per activation, in high-accuracy mode, with
	 * this activity as its listener.
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener arg0) {
		mListener = arg0;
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
	 * Stops and destroys the client and clears it, so the next activate builds a fresh one.
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
		
	}
	
	/**
	 * Looks up the price for one booking and opens SWIOActivity with it. The mode and date are
	 * stored in fields before the request so that the callback can copy them into mapInfo.
	 */
	public void swbcprice(String buystringstatus,String date) {
		buystatus=buystringstatus;
		dateString=date;
		Map<String, Object> map = new TreeMap<String, Object>();
		map.put("v_act", "v_oswprice");
		map.put("v_mid", "10001");
		map.put("v_bid", id);
		map.put("v_bdate", date);
		map.put("v_num", "1");
		map.put("v_state", buystatus);
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(map);

		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			@Override
			public void onFailed(Throwable t) {
				HttpUtils.showToast(SWInfoActivity.this, HttpUtils.getErrMsgStr(t.getMessage()));
			}

			@Override
			public void onSucceed(String xmlstring) {
				Map<String, Object> map = JSON.parseObject(xmlstring, new TypeReference<Map<String, Object>>() {
				});
				// On success the three price strings are copied into mapInfo under discount,
				// original and market; any other status shows the server message instead.
				if("00".equals(map.get("v_status"))){
					Map<String,Object> map_v=(Map<String, Object>) map.get("v_data");
					Intent intent=new Intent(SWInfoActivity.this,SWIOActivity.class);
					mapInfo.put("status", buystatus);
					mapInfo.put("sdate", dateString);
					mapInfo.put("discount", ((String)map_v.get("srate")).toString());//折扣率
					mapInfo.put("original", ((String)map_v.get("sprice")).toString());//原价
					mapInfo.put("market", ((String)map_v.get("fprice")).toString());//市场价
					intent.putExtra("map", (Serializable) mapInfo);
					startActivity(intent);
				}else{
					ToastUtils.makeText(SWInfoActivity.this, map.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();	
				}
			}
		});
	}
	
	/**
	 * Adapter for the station list, backed by the station maps; each row shows the station name,
	 * its "jhtime" and an icon chosen by "state".
	 */
	public class Mapadapter extends BaseAdapter {
		private List<Map<String,Object>> list;
		private Context context=null;
		
		/**
		 * The activity argument is not stored; only the list and context are kept.
		 */
		public Mapadapter(List<Map<String,Object>> list, Context context,SWInfoActivity activity) {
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

		/**
		 * Uses the ViewHolder pattern: a row view is inflated only when there is no convertView to
		 * reuse, and its child views are looked up once and kept in the tag.
		 */
		@SuppressLint("InflateParams") @Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.map_adapter, null);
				holder = new ViewHolder();
				holder.iv_tp=(ImageView)convertView.findViewById(R.id.iv_tp);//类型
				holder.tv_endstation=(TextView)convertView.findViewById(R.id.tv_endstation);//站点
				holder.tv_time=(TextView)convertView.findViewById(R.id.tv_time);//时间
			
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Map<String, Object> map=list.get(position);

			holder.tv_endstation.setText(map.get("site").toString());
			holder.tv_time.setText(map.get("jhtime").toString());
			// State values "0" to "3" each pick their own icon; the time text is set again inside
			// each branch with the same value.
			if("0".equals(map.get("state").toString())){
				holder.iv_tp.setImageResource(R.drawable.shi);
				holder.tv_time.setText(map.get("jhtime").toString());
			}else if("1".equals(map.get("state").toString())){
				holder.iv_tp.setImageResource(R.drawable.shang);
				holder.tv_time.setText(map.get("jhtime").toString());
			}else if("2".equals(map.get("state").toString())){
				holder.iv_tp.setImageResource(R.drawable.xia);
				holder.tv_time.setText(map.get("jhtime").toString());
			}else if("3".equals(map.get("state").toString())){
				holder.iv_tp.setImageResource(R.drawable.zhong);
				holder.tv_time.setText(map.get("jhtime").toString());
			}
			// Tapping the station name opens its image when site_img is non-empty, and shows the
			// no-info toast otherwise.
			holder.tv_endstation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(!"".equals(map.get("site_img").toString())){
						Intent intent=new Intent(SWInfoActivity.this, ImageShowActivity.class);
						intent.putExtra("url", map.get("site_img").toString());
						startActivity(intent);
						
					}else{
						ToastUtils.makeText(SWInfoActivity.this, "暂无站点信息", Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			//0 始发站 1上车 2下车 3 终点站

			return convertView;
		}

		/**
		 * Caches the three child views of a row so recycled rows skip findViewById.
		 */
		class ViewHolder {
			ImageView iv_tp;
			TextView tv_endstation,tv_time;
		}
	}
}
