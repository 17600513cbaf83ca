/*
 * Builds the home screen of a bus-booking app as a fragment: a banner carousel and a discount
 * image driven by cached JSON in shared preferences, a start/end station search with live
 * suggestions, four tabs of lines loaded from the server, and a menu grid that opens other
 * screens. Typing in either station field sends a suggestion request whose answer fills one shared
 * suggestion list. A tapped suggestion writes its name into the field and its coordinates into the
 * station map, and the search button reads that map and the picked time to start SearchActivity.
 * Each tab calls line, which reshapes the returned rows into one common form for SWLineAdapter,
 * and showMenu rebuilds the grid on every onResume.
 */
package com.quadador.wangfei.frame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.banner.CircleFlowIndicator;
import com.quadador.wangfei.frame.banner.ImagePagerAdapter;
import com.quadador.wangfei.frame.banner.ViewFlow;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.listener.NoDoubleClickListener;
import com.quadador.wangfei.product.btravel.BtravellistActivity;
import com.quadador.wangfei.product.business.DiscountLActivity;
import com.quadador.wangfei.product.business.SWInfoActivity;
import com.quadador.wangfei.product.business.SWLineAdapter;
import com.quadador.wangfei.product.business.SWShuttleActivity;
import com.quadador.wangfei.product.business.SearchActivity;
import com.quadador.wangfei.product.business.enroll.EnrollLineActivity;
import com.quadador.wangfei.product.collective.CollectActivity;
import com.quadador.wangfei.product.community.CommunityLActivity;
import com.quadador.wangfei.product.direct.DirectInfoActivity;
import com.quadador.wangfei.product.direct.DirectlistActivity;
import com.quadador.wangfei.product.garden.GardenLineActivity;
import com.quadador.wangfei.product.holiday.HolidayListActivity;
import com.quadador.wangfei.product.integral.IntegralListActivity;
import com.quadador.wangfei.product.leisure.LeisureActivity;
import com.quadador.wangfei.product.qrcode.AgreeActivity;
import com.quadador.wangfei.product.train.TrainListActivity;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.user.sign.SignCalcActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.MobclickAgent;
import com.quadador.wangfei.utils.ToastUtils;
import com.quadador.wangfei.view.InnerListview;
import com.quadador.wangfei.view.LRScrollView;
import com.quadador.wangfei.view.ScrollGridView;
import com.quadador.wangfei.view.pop.TimePickerPopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implements the time picker callback, so SaveData receives the text chosen in the pop window that
 * rl_time's click handler shows.
 */
public class MainActivity extends Fragment implements TimePickerPopWindow.PopTimePicker {
	private LinearLayout main;
	private LRScrollView sc_main;
	private InnerListview lineView;
	/**
	 * Rows now shown in the line list, already reshaped by line; the list's item click reads type
	 * and id from the same positions, so it must stay in step with lvadapter.
	 */
	private List<Map<String, String>> linemap;
	/**
	 * Suggestions from the last successful start-field search; the suggestion click indexes into
	 * it by row position, as it does estationmap for the end field.
	 */
	private List<Map<String, String>> sstationmap;
	private List<Map<String, String>> estationmap;
	private EditText swhere, ewhere;
	private ImageView exchange, dingwei,im_descount;
	private Button cxwhere;
	private SimpleAdapter autoadapter;
	private ListView autolistview;
	private SWLineAdapter lvadapter;
	private Button soon_line, my_line, sign_line,nearby_line;
	/**
	 * gps holds the last string from CommonUtil.getLocation, empty when none; lineString is the
	 * tab that line last requested; keyString is the name of the suggestion last picked, so the
	 * text watchers can tell a setText of that name from the user's own typing.
	 */
	private String gps = "", lineString,keyString = "";
	private int index = 0;// 1: suggestions shown for the start field, 2: for the end field
	private TextView time,tv_sign;
	private LinearLayout rl_time;
	private TimePickerPopWindow timePickerPopWindow;
	/**
	 * Holds coordinates under the keys "start" and "end", filled by a picked suggestion or the
	 * locate button; a missing or null entry makes the search button send the typed text instead.
	 */
	private Map<String, String> station = new HashMap<String, String>();

	/**
	 * Time picked in the pop window, sent as "time" with each search; empty until SaveData runs.
	 */
	private String cxtime = "";
	private ScrollGridView gridView;
	private int NUM = 4;
	private DisplayMetrics dm;
	private ImageView[] imageViews;
	private List<HashMap<String, Object>> menuList;

	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
	 */
	private int PERMISSION_REQUESTCODE = 0;
	/**
	 * Starts true and turns false once a permission result comes back with any denial; after that
	 * the nearby tab only shows a toast and never loads.
	 */
	private boolean isNeedCheck = true;
	protected String[] needPermissions = { "android.permission.INTERNET", "android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_FINE_LOCATION",
			"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_WIFI_STATE",
			"android.permission.CHANGE_WIFI_STATE", "android.permission.READ_PHONE_STATE" };
	private CircleFlowIndicator mFlowIndicator;
	private ViewFlow mViewFlow;


	/**
	 * Asks only for the permissions findDeniedPermissons returns; with none left to ask, no
	 * request is made. The request does not block, so the caller carries on at once.
	 */
	private void checkPermissions(String... permissions) {
		List<String> needRequestPermissonList = findDeniedPermissons(permissions);
		if (needRequestPermissonList != null && needRequestPermissonList.size() > 0) {
			ActivityCompat.requestPermissions(getActivity(),
					needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]),
					PERMISSION_REQUESTCODE);
		}
	}

	/**
	 * A permission is listed when it is not granted, or when the platform reports that a rationale
	 * should be shown for it. E.g. with INTERNET granted and ACCESS_FINE_LOCATION never granted,
	 * only the location permission is returned.
	 */
	private List<String> findDeniedPermissons(String[] permissions) {
		List<String> needRequestPermissonList = new ArrayList<String>();
		for (String perm : permissions) {
			if (ContextCompat.checkSelfPermission(getActivity(), perm) != PackageManager.PERMISSION_GRANTED
					|| ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), perm)) {
				needRequestPermissonList.add(perm);
			}
		}
		return needRequestPermissonList;
	}

	/**
	 * True only when every result is PERMISSION_GRANTED; an empty result array also yields true.
	 */
	private boolean verifyPermissions(int[] paramArrayOfInt) {
		for (int result : paramArrayOfInt) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] paramArrayOfInt) {
		// Only results for this fragment's request code count; one denial among them switches off
		// the nearby tab for the life of this fragment instance.
		if (requestCode == PERMISSION_REQUESTCODE) {
			if (!verifyPermissions(paramArrayOfInt)) {
				isNeedCheck = false;
			}
		}
	}

	@SuppressLint("RtlHardcoded")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frame_index, container, false);
		main = (LinearLayout) view.findViewById(R.id.linmain);
		sc_main = (LRScrollView) view.findViewById(R.id.sc_main);

		mViewFlow = (ViewFlow) view.findViewById(R.id.viewflow);
		mFlowIndicator = (CircleFlowIndicator) view.findViewById(R.id.viewflowindic);
		
		rl_time = (LinearLayout) view.findViewById(R.id.rl_time);
		time = (TextView) view.findViewById(R.id.time);

		// Reads the cached server reply stored under "local_string"; an empty string means no
		// cache, and then neither the banner nor the discount image is set up from it.
		String localString = getActivity().getSharedPreferences("local", Activity.MODE_PRIVATE).getString("local_string", "");

		if (!"".equals(localString)) {
			Map<String, Object> localmap = JSON.parseObject(localString, new TypeReference<Map<String, Object>>() {
			});
			// Expects v_data to be an object holding a "banner" list; the banner rows go to
			// ImagePagerAdapter unchanged.
			Map<String, Object> mapdata = (Map<String, Object>) localmap.get("v_data");
			List<Map<String, String>> bannermap = (List<Map<String, String>>) mapdata.get("banner");
			mViewFlow.setAdapter(new ImagePagerAdapter(getActivity(),bannermap).setInfiniteLoop(true));
			mViewFlow.setmSideBuffer(bannermap.size());
			mViewFlow.setFlowIndicator(mFlowIndicator);
			mViewFlow.setTimeSpan(15000);
			// Starts far from position zero at a multiple of the banner count, e.g. three banners
			// give 3000, leaving many positions on both sides in the looping adapter.
			mViewFlow.setSelection(bannermap.size() * 1000);
			// A single banner stays still; only two or more start the automatic timer.
			if (bannermap.size() > 1) {
				mViewFlow.startAutoFlowTimer();
			}
		}

		gridView = (ScrollGridView) view.findViewById(R.id.gridView1);
		soon_line = (Button) view.findViewById(R.id.soon_line);
		my_line = (Button) view.findViewById(R.id.my_line);
		nearby_line = (Button) view.findViewById(R.id.nearby_line);
		sign_line = (Button) view.findViewById(R.id.sign_line);

		lineView = (InnerListview) view.findViewById(R.id.lv_line);

		// The soon tab is selected at start, so it gets white text here and its list is loaded
		// right away.
		soon_line.setTextColor(getResources().getColor(R.color.white));

		line("soon");

		// The soon, sign and my handlers each repaint all four buttons, the picked one red with
		// white text and the rest white with black text, then load that tab's rows through line.
		soon_line.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				soon_line.setBackgroundResource(R.drawable.bottomtabbutton_leftred);
				sign_line.setBackgroundResource(R.drawable.bottomtabbutton_white);
				my_line.setBackgroundResource(R.drawable.bottomtabbutton_white);
				nearby_line.setBackgroundResource(R.drawable.bottomtabbutton_rightwhite);

				soon_line.setTextColor(getResources().getColor(R.color.white));
				sign_line.setTextColor(getResources().getColor(R.color.black));
				my_line.setTextColor(getResources().getColor(R.color.black));
				nearby_line.setTextColor(getResources().getColor(R.color.black));

				line("soon");
			}
		});

		sign_line.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				soon_line.setBackgroundResource(R.drawable.bottomtabbutton_leftwhite);
				sign_line.setBackgroundResource(R.drawable.bottomtabbutton_red);
				my_line.setBackgroundResource(R.drawable.bottomtabbutton_white);
				nearby_line.setBackgroundResource(R.drawable.bottomtabbutton_rightwhite);

				soon_line.setTextColor(getResources().getColor(R.color.black));
				sign_line.setTextColor(getResources().getColor(R.color.white));
				my_line.setTextColor(getResources().getColor(R.color.black));
				nearby_line.setTextColor(getResources().getColor(R.color.black));

				line("sign");
			}
		});

		my_line.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				soon_line.setBackgroundResource(R.drawable.bottomtabbutton_leftwhite);
				sign_line.setBackgroundResource(R.drawable.bottomtabbutton_white);
				my_line.setBackgroundResource(R.drawable.bottomtabbutton_red);
				nearby_line.setBackgroundResource(R.drawable.bottomtabbutton_rightwhite);

				soon_line.setTextColor(getResources().getColor(R.color.black));
				my_line.setTextColor(getResources().getColor(R.color.white));
				sign_line.setTextColor(getResources().getColor(R.color.black));
				nearby_line.setTextColor(getResources().getColor(R.color.black));

				// Both uid and tel must be non-empty to count as logged in; otherwise the login
				// screen opens with type "finish" and the list is left as it was, even though the
				// buttons were already repainted.
				String uid = (String) BjbusApplication.getUsermap().get("v_uid");
				String tel = (String) BjbusApplication.getUsermap().get("v_tel");
				if (!"".equals(uid) && !"".equals(tel)) {
					line("my");
				} else {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("type", "finish");
					startActivity(intent);
				}
			}
		});
		nearby_line.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// While no denial has come back, the tab asks for any missing permissions, selects
				// itself and reads the location; after a denial nothing is repainted and only the
				// toast shows.
				if (isNeedCheck) {
					checkPermissions(needPermissions);
					soon_line.setBackgroundResource(R.drawable.bottomtabbutton_leftwhite);
					sign_line.setBackgroundResource(R.drawable.bottomtabbutton_white);
					my_line.setBackgroundResource(R.drawable.bottomtabbutton_white);
					nearby_line.setBackgroundResource(R.drawable.bottomtabbutton_rightred);

					soon_line.setTextColor(getResources().getColor(R.color.black));
					my_line.setTextColor(getResources().getColor(R.color.black));
					sign_line.setTextColor(getResources().getColor(R.color.black));
					nearby_line.setTextColor(getResources().getColor(R.color.white));
					gps = CommonUtil.getLocation(getActivity());
					// With a location the nearby lines are loaded; without one the old rows are
					// cleared and a toast is shown. linemap is null only before any list has
					// loaded, and then there is nothing to clear.
					if (!"".equals(gps)) {
						line("nearby");
					} else {
						if (linemap != null) {
							linemap.clear();
							lvadapter.notifyDataSetChanged();
							lineView.setAdapter(lvadapter);
						}
						ToastUtils.makeText(getActivity(), "暂时无法获取我的位置", Toast.LENGTH_SHORT).show();
					}
				}else {
					ToastUtils.makeText(getActivity(), "请开启对定制公交定位的权限",
							Toast.LENGTH_SHORT).show();
				}
			}
		});


		swhere = (EditText) view.findViewById(R.id.et_swhere);
		ewhere = (EditText) view.findViewById(R.id.et_ewhere);

		// One list serves both station fields; index records whose answer it currently shows.
		autolistview = (ListView) view.findViewById(R.id.auto_list);

		swhere.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reads the whole field rather than the change arguments, so the request always
				// uses the full current text.
				String ccString = swhere.getText().toString();
				// Text other than the last picked suggestion name or the fixed my-location label
				// set by the locate button means the user typed, so the saved start coordinates no
				// longer match and are dropped.
				if (!keyString.equals(ccString) && !ccString.equals("我的位置")) {
					station.remove("start");
				}
				// A search runs only for non-empty typed text; clearing the field, or setting it
				// to a picked name or the location label, hides the suggestion list instead.
				if (!TextUtils.isEmpty(ccString) && !keyString.equals(ccString) && !ccString.equals("我的位置")) {
					// TreeMap keeps the parameters in key order when they are joined into the
					// query string.
					Map<String, String> params = new TreeMap<String, String>();

					params.put("v_act", "v_nrstation");
					params.put("v_mid", "10001");
					params.put("v_key", ccString);

					// Uid and tel are added only for a logged-in user; the request is sent either
					// way.
					String uid = (String) BjbusApplication.getUsermap().get("v_uid");
					String tel = (String) BjbusApplication.getUsermap().get("v_tel");
					if (!"".equals(uid) && !"".equals(tel)) {
						params.put("v_uid", uid);
						params.put("v_tel", tel);
					}
					
					String data = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
					
					HttpUtils.getClient()
					.url(data)
					.onExecute(new StringCallBack(){
						@Override
						public void onFailed(Throwable e) {
							HttpUtils.showToast(getActivity(), HttpUtils.getErrMsgStr(e.getMessage()));
						}
						@Override
						public void onSucceed(String result) {
							Map<String, Object> resultjson = JSON.parseObject(result,new TypeReference<Map<String, Object>>(){});
							// Only status "00" updates the suggestions; any other status leaves
							// the list as it was, with no message.
							if("00".equals(resultjson.get("v_status"))){
								sstationmap = (List<Map<String, String>>) resultjson.get("v_data");
								// Marks the shown list as start suggestions, so a tap fills the
								// start field. Both watchers write index, so the last answer to
								// arrive decides which field a tap fills.
								index = 1;
								// Rows show their "name" value in title_tv; other keys such as
								// "location" stay in the row map for the click handler.
								autoadapter = new SimpleAdapter(getActivity(), sstationmap,
										R.layout.auto_list_item, new String[] { "name" },
										new int[] { R.id.title_tv });
								autolistview.setAdapter(autoadapter);
								autolistview.setVisibility(View.VISIBLE);
							}

						}
					});
				} else {
					autolistview.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		ewhere.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Mirror of the start watcher for the end field: typed text drops the "end"
				// coordinates, and a successful answer fills estationmap and sets index to 2.
				String ccString = ewhere.getText().toString();
				if (!keyString.equals(ccString) && !ccString.equals("我的位置")) {
					station.remove("end");
				}
				if (!TextUtils.isEmpty(ccString) && !keyString.equals(ccString) && !ccString.equals("我的位置")) {
					Map<String, String> params = new TreeMap<String, String>();

					params.put("v_act", "v_nrstation");
					params.put("v_mid", "10001");
					params.put("v_key", ccString);

					String uid = (String) BjbusApplication.getUsermap().get("v_uid");
					String tel = (String) BjbusApplication.getUsermap().get("v_tel");
					if (!"".equals(uid) && !"".equals(tel)) {
						params.put("v_uid", uid);
						params.put("v_tel", tel);
					}
					
					String data = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
					
					HttpUtils.getClient()
					.url(data)
					.onExecute(new StringCallBack() {
						@Override
						public void onFailed(Throwable e) {
							HttpUtils.showToast(getActivity(), HttpUtils.getErrMsgStr(e.getMessage()));
						}

						@Override
						public void onSucceed(String result) {
							Map<String, Object> resultjson = JSON.parseObject(result,new TypeReference<Map<String, Object>>(){});
							if("00".equals(resultjson.get("v_status"))){
								estationmap =(List<Map<String, String>>) resultjson.get("v_data");
								index = 2;
								autoadapter = new SimpleAdapter(getActivity(), estationmap,
										R.layout.auto_list_item, new String[] { "name" },
										new int[] { R.id.title_tv });
								autolistview.setAdapter(autoadapter);
								autolistview.setVisibility(View.VISIBLE);
							}

						}
					});
				} else {
					autolistview.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		exchange = (ImageView) view.findViewById(R.id.exchange);

		cxwhere = (Button) view.findViewById(R.id.bt_cxwhere);

		dingwei = (ImageView) view.findViewById(R.id.iv_dw);
		dingwei.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A non-empty location makes the start field show the my-location label and stores
				// the location as start coordinates. The setText fires the start watcher, which
				// leaves station alone for the label, so the put after it keeps its value.
				gps = CommonUtil.getLocation(getActivity());
				if ("".equals(gps)) {
					ToastUtils.makeText(getActivity(),
							"暂时无法获取我的位置", Toast.LENGTH_SHORT).show();
				} else {
					swhere.setText("我的位置");
					station.put("start", gps);
				}
			}
		});

		// The tapped row is read from the list now shown, and fills the field whose search
		// produced that list.
		autolistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

				// keyString is set before the setText calls below, so the watcher they fire skips
				// both the coordinate removal and a new search for the picked name.
				autolistview.setVisibility(View.GONE);
				// Only index 1 or 2 selects a field; position indexes the list that the last
				// answer placed in the adapter.
				if (index == 1) {
					Map<String, String> sinfo = sstationmap.get(position);
					keyString = sinfo.get("name");
					swhere.setText(sinfo.get("name"));
					station.put("start", sinfo.get("location"));
				}
				if (index == 2) {
					Map<String, String> sinfo = estationmap.get(position);
					keyString = sinfo.get("name");
					ewhere.setText(sinfo.get("name"));
					station.put("end", sinfo.get("location"));
				}
			}
		});

		autolistview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the enclosing scroll view from taking over the gesture so the suggestion
				// list can scroll; returning false lets the list handle the touch itself.
				sc_main.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		// Swaps the visible text and the start and end coordinates in the station map, so the
		// search goes the other way.
		exchange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String start = station.get("start");
				String end = station.get("end");
				String ss = swhere.getText().toString();
				// Both setText calls fire the watchers, which can drop "start" or "end" and send
				// new suggestion requests; the puts come afterwards so the swapped coordinates
				// survive. E.g. start "A" with coordinates and end typed "B" without: after the
				// swap "end" holds A's coordinates and "start" is null, so the search sends "B" as
				// text.
				swhere.setText(ewhere.getText().toString());
				ewhere.setText(ss);
				station.put("start", end);
				station.put("end", start);
			}
		});

		rl_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The pop window is built once and reused; this fragment is its listener, so
				// SaveData receives the choice.
				if (timePickerPopWindow == null) {
					timePickerPopWindow = new TimePickerPopWindow(getActivity());
					timePickerPopWindow.setOnBirthdayListener(MainActivity.this);
				}
				timePickerPopWindow.showAtLocation(main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

		cxwhere.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields must hold text; otherwise a toast is shown and no search starts.
				if (swhere.getText().toString() == null || "".equals(swhere.getText().toString()) || ewhere.getText().toString() == null
						|| "".equals(ewhere.getText().toString())) {
					ToastUtils.makeText(getActivity(),
							"站点信息不全", Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(getActivity(),
							SearchActivity.class);
					// Carries the visible names for display and, for each end, the saved
					// coordinates when present or the typed text otherwise. The cast to HashMap
					// selects the Serializable putExtra overload.
					Map<String, String> hsmap = new HashMap<String, String>();
					hsmap.put("sstation", swhere.getText().toString());
					hsmap.put("estation", ewhere.getText().toString());
					hsmap.put("time", cxtime);
					hsmap.put("type", "ykxl");
					if (station.get("start") == null) {
						hsmap.put("start", swhere.getText().toString());
					} else {
						hsmap.put("start", station.get("start"));
					}
					if (station.get("end") == null) {
						hsmap.put("end", ewhere.getText().toString());
					} else {
						hsmap.put("end", station.get("end"));
					}
					
					intent.putExtra("hsmap", (HashMap<String, String>) hsmap);
					startActivity(intent);
				}
			}
		});
		
		im_descount=(ImageView) view.findViewById(R.id.im_descount);
		// The discount image shows only when cached v_data has yhhdstate equal to "1" as text; no
		// cache, no key or any other value hides it. The cached string is parsed a second time
		// here.
		if(!"".equals(localString)){
			Map<String, Object> localmap = JSON.parseObject(localString, new TypeReference<Map<String, Object>>(){});
			Map<String, Object> mapdata = (Map<String, Object>) localmap.get("v_data");
			if(mapdata.containsKey("yhhdstate")){
				if("1".equals(mapdata.get("yhhdstate").toString())){
					im_descount.setVisibility(View.VISIBLE);
				}else{
					im_descount.setVisibility(View.GONE);
				}
			}else{
				im_descount.setVisibility(View.GONE);
			}
			
		}else{
			im_descount.setVisibility(View.GONE);
		}
		im_descount.setOnClickListener(new NoDoubleClickListener() {
			@Override
			protected void onNoDoubleClick(View v) {
				Intent intent = new Intent(getActivity(),DiscountLActivity.class);
				startActivity(intent);
			}
		});

		tv_sign = (TextView) view.findViewById(R.id.tv_sign);
        tv_sign.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Same login test as the my tab: a logged-in user opens the sign screen, anyone
                // else the login screen with type "finish".
                String uid = (String) BjbusApplication.getUsermap().get("v_uid");
                String tel = (String) BjbusApplication.getUsermap().get("v_tel");
                if (!"".equals(uid) && !"".equals(tel)) {
                    Intent intent1 = new Intent(getActivity(), SignCalcActivity.class);
                    startActivity(intent1);
                }else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("type", "finish");
                    startActivity(intent);
                }
            }
        });
	
		return view;
	}

	/**
	 * Sends one list request per tab type and, on status "00", replaces linemap with rows reshaped
	 * to the keys SWLineAdapter and the click handler read: sstation, estation, info, desc, type
	 * and id. An unrecognised type sends the request with no parameters. The callback chooses its
	 * reshaping by the field lineString set here, not by the argument.
	 */
	private void line(String type) {
		lineString = type;
		final Map<String, String> params = new TreeMap<String, String>();
		if ("soon".equals(type)) {
			params.put("v_act", "v_swhot");
			params.put("v_mid", "10001");
			params.put("v_type", "2");
		} else if ("my".equals(type)) {
			params.put("v_act", "v_icswlist");
			params.put("v_mid", "10001");
			String uid = (String) BjbusApplication.getUsermap().get("v_uid");
			String tel = (String) BjbusApplication.getUsermap().get("v_tel");
			// The request is still sent without login info; the my tab handler calls this only
			// after its own login check.
			if (!"".equals(uid) && !"".equals(tel)) {
				params.put("v_uid", uid);
				params.put("v_tel", tel);
			}
			params.put("v_state", "1");
		} else if ("nearby".equals(type)) {
			params.put("v_act", "v_nearline");
			params.put("v_mid", "10001");
			params.put("v_type", "0");
			// Reads the location again here rather than reusing the tab handler's value.
			gps = CommonUtil.getLocation(getActivity());
			params.put("v_point", gps);
		} else if ("sign".equals(type)) {
			params.put("v_act", "v_swhot");
			params.put("v_mid", "10001");
			params.put("v_type", "3");
		}

		String data = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
		HttpUtils.getClient().url(data)
		.onExecute(new StringCallBack() {

			@Override
			public void onFailed(Throwable e) {
				HttpUtils.showToast(getActivity(), HttpUtils.getErrMsgStr(e.getMessage()));
			}

			@Override
			public void onSucceed(String result) {
				Map<String, Object> resultjson = JSON.parseObject(result, new TypeReference<Map<String, Object>>(){});
				if ("00".equals(resultjson.get("v_status"))) {
					linemap = (List<Map<String, String>>) resultjson.get("v_data");
					// Hot lines carry the route as one dash-joined name: "A-B-C" gives sstation
					// "A" and estation "C", and a name with no dash gives the same value for both.
					// Rows with no name are skipped.
					if ("soon".equals(lineString)) {
						List<Map<String, String>> mmap2 = new ArrayList<Map<String, String>>();
						for (int j = 0; j < linemap.size(); j++) {
							Map<String, String> mmap = new HashMap<String, String>();
							Map<String, String> mapline = (Map<String, String>) linemap.get(j);
							String lnamestrings = mapline.get("name");
							if( lnamestrings == null){
								continue;
							}
							String[] lnames = lnamestrings.split("-");
							int qnum = 0;
							if(mapline.containsKey("qnum")){
								// A non-numeric qnum throws NumberFormatException; e.g. qnum "5"
								// puts the waiting-count message built with 5 into info, while 0
								// or a missing qnum shows bsn instead.
								qnum = Integer.parseInt(mapline.get("qnum"));
							}
							mmap.put("sstation", lnames[0]);
							mmap.put("estation", lnames[lnames.length - 1]);
							if (qnum > 0) {
								mmap.put("info", "(再有" + qnum + "人即将开通)");
							} else {
								mmap.put("info", mapline.get("bsn"));
							}
							// The price gets a currency sign in front; a missing price appears as
							// the text "null" after it.
							mmap.put("desc", "￥" + mapline.get("price"));
							// Every row from this list opens as a type "2" line.
							mmap.put("type", "2");
							mmap.put("id", mapline.get("bid"));
							mmap2.add(mmap);
						}
						linemap = mmap2;
					}
					// Same shape as the soon rows, except that info is always bsn with no waiting
					// count.
					if ("sign".equals(lineString)) {
						List<Map<String, String>> mmap2 = new ArrayList<Map<String, String>>();
						for (int j = 0; j < linemap.size(); j++) {
							Map<String, String> mmap = new HashMap<String, String>();
							Map<String, String> mapline = (Map<String, String>) linemap.get(j);
							String lnamestrings = mapline.get("name");
							if( lnamestrings == null){
								continue;
							}
							String[] lnames = lnamestrings.split("-");
							mmap.put("sstation", lnames[0]);
							mmap.put("estation", lnames[lnames.length - 1]);
							mmap.put("info", mapline.get("bsn"));
							mmap.put("desc", "￥" + mapline.get("price"));
							mmap.put("type", "2");
							mmap.put("id", mapline.get("bid"));
							mmap2.add(mmap);
						}
						linemap = mmap2;
					}
					// Own lines already carry separate sloop and eloop ends, so no name splitting
					// is needed.
					if ("my".equals(lineString)) {
						List<Map<String, String>> mmap2 = new ArrayList<Map<String, String>>();
						for (int j = 0; j < linemap.size(); j++) {
							Map<String, String> mmap = new HashMap<String, String>();
							Map<String, String> mapline = (Map<String, String>) linemap.get(j);
							mmap.put("sstation", mapline.get("sloop"));
							mmap.put("estation", mapline.get("eloop"));
							mmap.put("info", mapline.get("bsn"));
							mmap.put("desc", "￥" + mapline.get("price"));
							mmap.put("type", "2");
							mmap.put("id", mapline.get("bid"));
							mmap2.add(mmap);
						}
						linemap = mmap2;
					}
					// Nearby rows keep the server's own type and id, so they can open either kind
					// of detail screen below.
					if ("nearby".equals(lineString)) {
						List<Map<String, String>> mmap2 = new ArrayList<Map<String, String>>();
						for (int j = 0; j < linemap.size(); j++) {
							Map<String, String> mmap = new HashMap<String, String>();
							Map<String, String> mapline = (Map<String, String>) linemap.get(j);
							mmap.put("sstation", mapline.get("sstation"));
							mmap.put("estation", mapline.get("estation"));
							mmap.put("info", mapline.get("linfo"));
							mmap.put("desc", "￥" + mapline.get("price"));
							mmap.put("type", mapline.get("type"));
							mmap.put("id", mapline.get("id"));
							mmap2.add(mmap);
						}
						linemap = mmap2;
					}
					// A new adapter and click listener are set on each load, replacing those of
					// the previous tab.
					lvadapter = new SWLineAdapter(linemap, getActivity());
					lineView.setAdapter(lvadapter);
					lineView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
							// Type "2" opens the enrollment screen on the sign tab and the line
							// detail screen elsewhere, passing the id as "id"; type "1" opens the
							// direct-line detail with the id as "bid"; any other type does
							// nothing.
							String ltype = linemap.get(position).get("type");
							if ("2".equals(ltype)) {
								if(lineString.equals("sign")){
									Intent intent = new Intent(getActivity(), EnrollLineActivity.class);
									intent.putExtra("id", linemap.get(position).get("id"));
									startActivity(intent);
								}else{
									Intent intent = new Intent(getActivity(), SWInfoActivity.class);
									intent.putExtra("id", linemap.get(position).get("id"));
									startActivity(intent);
								}
								
							} else if("1".equals(ltype)){
								Intent intent = new Intent(getActivity(),DirectInfoActivity.class);
								intent.putExtra("bid", linemap.get(position).get("id"));
								startActivity(intent);
								
							}

						}
					});
				} else {
					// A non-"00" status shows the server's v_scontent text and leaves the old list
					// on screen.
					ToastUtils.makeText(getActivity(),
							resultjson.get("v_scontent").toString(), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

	}

	@Override
	public void SaveData(String data) {
		cxtime = data;
		time.setText(data);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onResume() {
		// On every resume an event string goes to MobclickAgent, "user=" plus the uid or "user=0"
		// for a guest, and the menu grid is rebuilt so it follows the current login.
		super.onResume();
		MobclickAgent.onResume(getActivity());
		String uid = (String) BjbusApplication.getUsermap().get("v_uid");
		String tel = (String) BjbusApplication.getUsermap().get("v_tel");
		if (!"".equals(uid) && !"".equals(tel)) {
			MobclickAgent.onEvent(getActivity(), "user=" + uid);
			CommonUtil.isCommentPop(getActivity(), uid, tel);
		}else {
			MobclickAgent.onEvent(getActivity(), "user=0");
		}
		showMenu();
	}

	/**
	 * Builds seven fixed menu entries each time, then may add the points entry and shows or hides
	 * the sign text by the cached censustel value. Each entry keeps a title, a drawable id and a
	 * status key, and the click handler dispatches on status.
	 */
	public void showMenu() {
		menuList = new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("title", getString(R.string.tab_type));
		map.put("img", R.drawable.nzdz);
		map.put("status", "nzdz");
		menuList.add(map);

		HashMap<String, Object> map5 = new HashMap<String, Object>();
		map5.put("title", "商务班车");
		map5.put("img", R.drawable.ykxl_icon);
		map5.put("status", "swbc");
		menuList.add(map5);

		HashMap<String, Object> map4 = new HashMap<String, Object>();
		map4.put("title", "直达专线");
		map4.put("img", R.drawable.zhuanxian);
		map4.put("status", "kszd");
		menuList.add(map4);

		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("title", "节假日专线");
		map1.put("img", R.drawable.bjlvyou);
		map1.put("status", "jjrzx");
		menuList.add(map1);

		HashMap<String, Object> map7 = new HashMap<String, Object>();
		map7.put("title", "高铁专线");
		map7.put("img", R.drawable.hcbs);
		map7.put("status", "hcbs");
		menuList.add(map7);

		HashMap<String, Object> map8 = new HashMap<String, Object>();
		map8.put("title", "世园会");
		map8.put("img", R.drawable.shiyuanhui);
		map8.put("status", "syh");
		menuList.add(map8);

		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("title", "休闲旅游");
		map2.put("img", R.drawable.lylycp_icon);
		map2.put("status", "xxly");
		menuList.add(map2);

		String localString = getActivity().getSharedPreferences("local", Activity.MODE_PRIVATE).getString("local_string",
				"");
		if (!"".equals(localString)) {

			Map<String, Object> localmap = JSON.parseObject(localString, new TypeReference<Map<String, Object>>(){});
			Map<String, Object> mapdata = (Map<String, Object>) localmap.get("v_data");
			// censustel must be present in cached v_data. "all" shows the sign text and adds the
			// points entry for everyone, "-1" hides it, and any other value is searched for the
			// user's phone number as a substring. E.g. censustel "111,222" with tel "222" shows
			// both; tel "333" hides the sign text. With no phone number, or no cache, the sign
			// text keeps its current visibility and no entry is added.
			String censustel = mapdata.get("censustel").toString();
			if("all".equals(censustel)){
				tv_sign.setVisibility(View.VISIBLE);
				HashMap<String, Object> map6 = new HashMap<String, Object>();
				map6.put("title", "积分兑换");
				map6.put("img", R.drawable.integral);
				map6.put("status", "jfsc");
				menuList.add(map6);
			}else if("-1".equals(censustel)){
				tv_sign.setVisibility(View.GONE);
			}else{
				String tel = (String) BjbusApplication.getUsermap().get("v_tel");
				if(!"".equals(tel) &&  tel != null){
					if(censustel.indexOf(tel) == -1){
						tv_sign.setVisibility(View.GONE);
					}else{
						tv_sign.setVisibility(View.VISIBLE);
						HashMap<String, Object> map6 = new HashMap<String, Object>();
						map6.put("title", "积分兑换");
						map6.put("img", R.drawable.integral);
						map6.put("status", "jfsc");
						menuList.add(map6);
					}
				}
			}

		}

		imageViews = new ImageView[(menuList.size() / 4) + 1];

		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int displayWidth = dm.widthPixels;
		int itemWidth = displayWidth / NUM;

		MyGridViewAdapter mMygridViewAdapter = new MyGridViewAdapter(getActivity(), menuList);

		// A new adapter and listener on each call, so the grid always matches the menuList just
		// built.
		gridView.setAdapter(mMygridViewAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

				// Dispatches by the entry's status key, not its position, so reordering the
				// entries above does not change where each one leads.
				String gstatus = menuList.get(position).get("status").toString();

				if ("swbc".equals(gstatus)) {
					Intent intent = new Intent(getActivity(),
							SWShuttleActivity.class);
					intent.putExtra("index", "1");
					startActivity(intent);
				} else if ("kszd".equals(gstatus)) {
					Intent intent = new Intent(getActivity(),DirectlistActivity.class);
					startActivity(intent);
				} else if ("jjrzx".equals(gstatus)) {
					Intent intent = new Intent(getActivity(),HolidayListActivity.class);
					startActivity(intent);
				} else if ("hcbs".equals(gstatus)) {
					Intent intent = new Intent(getActivity(),TrainListActivity.class);
					startActivity(intent);
				} else if ("xxly".equals(gstatus)) {
					Intent intent = new Intent(getActivity(),LeisureActivity.class);
					startActivity(intent);
				} else if ("jtcx".equals(gstatus)) {
					String uid = (String) BjbusApplication.getUsermap().get("v_uid");
					String tel = (String) BjbusApplication.getUsermap().get("v_tel");
					if (!"".equals(uid) && !"".equals(tel)) {
						Intent intent = new Intent(getActivity(),CollectActivity.class);
						startActivity(intent);
					}else {
						Intent intent = new Intent(getActivity(),LoginActivity.class);
						intent.putExtra("type", "finish");
						startActivity(intent);
					}
				} else if ("bjly".equals(gstatus)) {
					Intent intent = new Intent(getActivity(), BtravellistActivity.class);
					startActivity(intent);
				} else if("sqbs".equals(gstatus)){
					Intent intent = new Intent(getActivity(),CommunityLActivity.class);
					startActivity(intent);
				} else if ("jfsc".equals(gstatus)) {
					Intent intent = new Intent(getActivity(), IntegralListActivity.class);
					startActivity(intent);
				}else if("xxcode".equals(gstatus)){
					Intent intent = new Intent(getActivity(), AgreeActivity.class);
					intent.putExtra("type", "1");
					startActivity(intent);
				}else if("nzdz".equals(gstatus)){
					Intent intent = new Intent(getActivity(), FrameActivity.class);
					intent.putExtra("position", "1");
					startActivity(intent);
				}else if("syh".equals(gstatus)){
					Intent intent = new Intent(getActivity(), GardenLineActivity.class);
					startActivity(intent);
				}
				
			}
		});
	}

	/**
	 * Grid adapter over menuList: each cell shows the entry's title text and its drawable.
	 */
	public class MyGridViewAdapter extends BaseAdapter {

		List<HashMap<String, Object>> listMap;
		Context context;

		public MyGridViewAdapter(Context context, List<HashMap<String, Object>> listMap) {
			this.context = context;
			this.listMap = listMap;
		}

		@Override
		public int getCount() {
			return listMap.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a cell only when no recycled view is given; a recycled view brings its
			// ViewHolder in its tag, so the view lookups run once per cell view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.scroll_items, null);
				holder.tv = (TextView) convertView.findViewById(R.id.item_div_tv);
				holder.iv = (ImageView) convertView.findViewById(R.id.item_div_iv);
				holder.rel_item = (RelativeLayout) convertView.findViewById(R.id.rel_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv.setText(listMap.get(position).get("title").toString());
			// The drawable id was stored as an Integer object, so it is turned into text and
			// parsed back to an int here.
			holder.iv.setImageResource(Integer.parseInt(listMap.get(position).get("img").toString()));

			return convertView;
		}

		class ViewHolder {
			TextView tv;
			ImageView iv;
			RelativeLayout rel_item;
		}
	}

}
