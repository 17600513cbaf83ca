/*
 * Shows one bus line's details and a live list of its stations with real-time bus positions.
 * onCreate binds the views and calls query, which loads the line and its stations into listmap and
 * then calls bus_xx to append one trailing entry of live buses for GjcxqAdapter. A worker thread
 * posts a message every 15 seconds, and handler then swaps that trailing entry for a fresh bus_xx
 * result; stopThread, the static stopThreadstatic and isGetPrc gate this refresh. A second thread
 * cycles eight frames in img_loading until stopPlay is set. bus_jbxx, setdate, setdatejb and
 * setdatelist format basic line facts and the nearest bus's distance and arrival time.
 */
package com.dalmevo.bjbus.business.linebus.professionline;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.util.HttpUtil;
import com.dalmevo.bjbus.util.Marquee;
import com.dalmevo.bjbus.util.Utils;
import com.dalmevo.bjbus.widget.BaseActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import gdqtgms.android.BigPlanet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GjcxqActivity extends BaseActivity {
	private String stat_name, stat_number;
	private ImageButton leftButton;
	private Button bt_pictuer;
	public static GjcxqActivity mactivity;
	private TextView tv_xlm, tv_qszd, tv_zs, tv_gls, tv_sj, tv_gl,
			tv_sjdd;
	private Marquee tv_xzzd;

	public static boolean stopThreadstatic = true;
	public static boolean stopclick = false;
	private TextView tv_linename, tv_startdate, tv_shop_hours,
			tv_plan_gotime, tv_original_cost, tv_title;
	private Marquee tv_smsj;
	private ListView listview;
	/**
	 * Raw list holding the station entries parsed in query, followed by one map with keys "list"
	 * and "type" appended by query or bus_xx.
	 */
	private List listmap;
	private GjcxqAdapter lvadapter;
	private String v_line_id, v_line_name;
	/**
	 * Station count taken in query before any trailing entry is appended, passed to every
	 * GjcxqAdapter so it can tell stations from the live entry.
	 */
	private int numbers = 0;
	/**
	 * Loop condition for MyThread: onPause sets it so the loop ends after its current sleep, and
	 * onResume clears it and starts a new thread.
	 */
	public boolean stopThread = false;
	/**
	 * Merged bus list of the last successful bus_xx response; listdxs points to the same list so
	 * failures can redraw the last known buses.
	 */
	private List<Map<String, Object>> list;
	private List<Map<String, Object>> listdxs;
	private List<Map<String, Object>> v_bus_list_before;
	private Map<String, Object> mapjbxx;
	private ProgressDialog pDialog, pDialog1;
	private List<Map<String, Object>> listmapline;
	public static Thread thread;
	public static PopupWindow pop;
	private ProgressDialog Pdialog;
	private ImageView img_loading;
	/**
	 * getid must run before query, because query's callback writes into the text views getid looks
	 * up.
	 */
	@SuppressLint({ "HandlerLeak", "HandlerLeak" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gjcxq);
        listview = (ListView) findViewById(R.id.cxlistview);
		mactivity=this;
		img_loading= (ImageView) findViewById(R.id.img_loading);
		getid();
		query();
		play();
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bt_pictuer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GjcxqActivity.this,
						BigPlanet.class);
				intent.putExtra("v_line_id", v_line_id);
				intent.putExtra("number", "1");
				intent.putExtra("v_line_name", getIntent().getExtras()
						.getString("name"));
				startActivity(intent);
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (pop != null && pop.isShowing()) {
					pop.dismiss();
				}
			}
		});
		
		// Starts as an empty list so a failure before any success still has a non-null list for
		// Utils.chuli.
		listdxs = new ArrayList<Map<String, Object>>();
		 thread = new Thread(new MyThread());
		thread.start();
	}
	/**
	 * Each pass sleeps 15 seconds and then posts what=1; an interrupt is only logged, so the loop
	 * keeps going until stopThread is set.
	 */
	public class MyThread implements Runnable {
		@Override
		public void run() {
			while (!stopThread) {
				try {
					Thread.sleep(15000);
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	protected void onResume() {
		super.onResume();
		stopThread = false;
		 thread = new Thread(new MyThread());
		thread.start();
	}

	protected void onPause() {
		super.onPause();
		stopThread = true;
	}

	protected void onDestroy() {
		System.out.println("-----------onDestroy------");
		stopThread = true;
		stopPlay = true;
		super.onDestroy();
	}
	/**
	 * Built as a field while the activity is constructed, so handleMessage runs on the main thread
	 * and may touch the views.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			// Refreshes only while the loop is active, no request is in flight and query has
			// filled listmap. Dropping the last element removes the previous live entry, and
			// bus_xx appends its replacement.
			if (!stopThread&&stopThreadstatic && !isGetPrc && listmap != null) {
				listmap.remove(listmap.size()-1);
				bus_xx();
			}
		}
	};
	/**
	 * Number of loading frames, matching the eight drawables in ids.
	 */
	private int count = 8;
	/**
	 * Volatile because play's worker thread reads it while onDestroy writes it on the main thread.
	 */
	private volatile boolean stopPlay = false;
	private int[] ids = new int[] { R.drawable.r1, R.drawable.r2,
			R.drawable.r3, R.drawable.r4, R.drawable.r5, R.drawable.r6,
			R.drawable.r7, R.drawable.r8 };
	@SuppressLint("Override")
	private Drawable getDrawable_2(int i) {
		return getResources().getDrawable(ids[i]);
	}
	// 开启一个图片加载线程
	private void play() {
		// Posts frame indexes 0 to 7 every 100 ms, so one full cycle takes 800 ms; handler1 sets
		// each frame on the main thread.
		new Thread() {
			public void run() {
				while (!stopPlay) {
					for (int i = 0; i < count; i++) {
						handler1.sendEmptyMessage(i);
						try {
							sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}
	Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			img_loading.setImageDrawable(getDrawable_2(msg.what));
		}
	};

		@SuppressLint("NewApi")
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			
			// A touch anywhere on the screen closes the popup, as a list item click does.
			if(pop!=null&& pop.isShowing()){
			pop.dismiss();// 关闭
			}
			return super.onTouchEvent(event);
		}
	// 获取公交线路信息
		private void query() {
			Pdialog = ProgressDialog.show(context, "请稍等", "数据加载中");
			Pdialog.setCancelable(true);
			// The signature is the MD5 of the same parameters as the URL plus a key, so any
			// parameter change must be made in both strings.
			String signMsg = "v_mid=10001&v_bid="
					+ getIntent().getExtras().getString("bid")
					+ "&v_bdata=btype:0&v_key=YOUR_SIGN_KEY";
			String url = "http://custom.transit.example/MInterface/zDGInfo.php?"
					+ "v_mid=10001&v_bid="
					+ getIntent().getExtras().getString("bid")
					+ "&v_bdata=btype:0&v_signMsg="
					+ CommonUtil.getMd5Str(signMsg);
			// Any pipe characters in the URL are percent-encoded before the request is sent.
			String url_replace = url.replace("|", "%7c");
			HttpUtil.getClient().get(url_replace, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					Pdialog.dismiss();
					Map<String, Object> mapinfo = JSON.parseObject(response,
							new TypeReference<Map<String, Object>>() {
							});
					Map<String, Object> map = (Map<String, Object>) mapinfo
							.get("v_busInfo");

					// Station entries come from the "station" string; numbers records their count
					// before a live entry is added.
					listmap = Utils.data(map.get("station").toString());
					numbers=listmap.size();
					// A missing blUUID leaves v_line_id null, which selects the branch below.
					v_line_id = map.get("blUUID") == null ? null : map.get("blUUID").toString();
					tv_linename.setText(map.get("bsloop") + "—"
							+ map.get("beloop"));
					tv_shop_hours.setText(map.get("bstime").toString());
					tv_startdate.setText(map.get("iprice").toString());
					tv_plan_gotime.setText(map.get("btravel").toString());
					tv_original_cost.setText(map.get("bprice").toString());
					// Without a line id there is no real-time lookup, so the refresh loop is
					// stopped and an empty type "1" entry keeps the expected trailing entry in
					// place.
					if(v_line_id==null||"".equals(v_line_id)){
						stopThread=true;
						Map<String, Object> map1 = new HashMap<String, Object>();
						map1.put("list", new ArrayList<Map<String, Object>>());
						map1.put("type", "1");
						listmap.add(map1);
						lvadapter = new GjcxqAdapter(listmap,
								"1",numbers,GjcxqActivity.this);
						listview.setAdapter(lvadapter);
						
					}else{
					bus_xx();
					}
				}

				@Override
				public void onFailure(Throwable error) {
					Pdialog.dismiss();
				}

				@Override
				public void onFinish() {
				}
			});
			
		}
/**
 * Set while a real-time request is outstanding and cleared when a response or a failure arrives;
 * handler skips its refresh while it is true so requests do not overlap.
 */
private boolean isGetPrc=false;
		/**
		 * Sets isGetPrc first so handler does not start an overlapping request while this one is
		 * pending.
		 */
		public void bus_xx() {
			isGetPrc=true;
			img_loading.setVisibility(View.VISIBLE);
			String signMsg = "v_mid=10003&v_line_uuid="
					+ v_line_id
					+ "&v_line_seq=1&v_bus_num=10&v_show_all=1"+"&key=YOUR_KEY_10003";
			String url="http://realtime.transit.example/busQIterface/oneBusStation?v_mid=10003&v_line_uuid="
					+ v_line_id
					+ "&v_line_seq=1&v_bus_num=10&v_show_all=1"
					+ "&v_signMsg=" + CommonUtil.getMd5Str(signMsg);
			HttpUtil.getClient().get(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					img_loading.setVisibility(View.INVISIBLE);
					Map<String, Object> map = JSON.parseObject(response,
							new TypeReference<Map<String, Object>>() {
							});
					// "00" marks success; any other status shows a toast and adds the last known
					// buses as a type "2" entry, and isGetPrc is still cleared below.
					if ("00".equals(map.get("v_status"))) {
						v_line_name=map.get("v_line_name").toString();
						v_bus_list_before = (List<Map<String, Object>>) map
								.get("v_bus_list_before");
						List<Map<String, Object>>  v_bus_list_after = (List<Map<String, Object>>) map
								.get("v_bus_list_after");
						// Buses from v_bus_list_before come first, then those from
						// v_bus_list_after; a null or empty part adds nothing.
						list = new ArrayList<Map<String, Object>>();
						if (v_bus_list_before != null
								&& v_bus_list_before.size() != 0) {
							for (int i = 0; i < v_bus_list_before.size(); i++) {
								Map mapbefore = v_bus_list_before.get(i);
								list.add(mapbefore);
							}
						}
						if (v_bus_list_after != null&& v_bus_list_after.size() != 0) {
							for (int i = 0; i < v_bus_list_after.size(); i++) {
								list.add(v_bus_list_after.get(i));
							}
						}
						listdxs=list;
						Map<String, Object> map1 = new HashMap<String, Object>();
						map1.put("list", Utils.chuli(list));
						map1.put("type", "1");
						if(listmap==null){
							GjcxqActivity.this.listmap = new ArrayList();
						}
						listmap.add(map1);
						// The adapter is created once and reused afterwards, so later refreshes
						// only notify it of the changed list.
						if(lvadapter==null){
						lvadapter = new GjcxqAdapter(listmap,
								"1",numbers,GjcxqActivity.this);
						listview.setAdapter(lvadapter);
						}else{
							lvadapter.notifyDataSetChanged();
						}
					} else {
						Map<String, Object> map1 = new HashMap<String, Object>();
						map1.put("list", Utils.chuli(listdxs));
						map1.put("type", "2");
						listmap.add(map1);
						if(lvadapter==null){
						lvadapter = new GjcxqAdapter(listmap,
								"1",numbers,GjcxqActivity.this);
						listview.setAdapter(lvadapter);
						}else{
							lvadapter.notifyDataSetChanged();
						}
						Toast.makeText(GjcxqActivity.this, "获取数据失败", Toast.LENGTH_SHORT)
								.show();
					}
					isGetPrc=false;

				}

				@Override
				public void onFailure(Throwable error) {
					// On a network failure the last known buses are shown as type "2", and a new
					// adapter is set on every failure.
					Map<String, Object> map1 = new HashMap<String, Object>();
					map1.put("list", Utils.chuli(listdxs));
					map1.put("type", "2");
					listmap.add(map1);

					lvadapter = new GjcxqAdapter(listmap,
							"1",numbers,GjcxqActivity.this);
					listview.setAdapter(lvadapter);
					img_loading.setVisibility(View.INVISIBLE);
					Toast.makeText(GjcxqActivity.this, "数据加载失败，请重试！", Toast.LENGTH_LONG)
					.show();
					isGetPrc=false;
				}

				@Override
				public void onFinish() {
				}
			});
		}

	/** 基本信息 */
	public void bus_jbxx() {

		// The retry button in the failure dialog calls bus_jbxx again, which opens a new progress
		// dialog each time.
		pDialog1 = ProgressDialog.show(this, "请稍等", "数据加载中");
		pDialog1.setCancelable(true);
		String signMsg = "v_mid=10004&v_line_uuid=" + v_line_id
				+ "&key=YOUR_KEY_10004";
		String url = "http://realtime.transit.example/busQIterface/oneBusStation?v_mid=10004&v_line_uuid="
				+ v_line_id + "&v_signMsg=" + CommonUtil.getMd5Str(signMsg);
		HttpUtil.getClient().get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				pDialog1.dismiss();
				mapjbxx = JSON.parseObject(response,
						new TypeReference<Map<String, Object>>() {
						});
				// Success is judged by v_scontent equal to "00"; only then does setdate read
				// fields from mapjbxx.
				if ("00".equals(mapjbxx.get("v_scontent"))) {
					setdate();
				} else {
					Toast.makeText(GjcxqActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				pDialog1.dismiss();
				Toast.makeText(GjcxqActivity.this, "数据加载失败，请重试！", Toast.LENGTH_LONG)
						.show();
				AlertDialog dialog = new AlertDialog.Builder(context)
						.setTitle("网络连接提示！")
						.setMessage("获取数据失败，请重试。")
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										bus_jbxx();
									}
								}).create();
				dialog.show();
			}

			@Override
			public void onFinish() {
				pDialog1.dismiss();
			}
		});
	}

	/**
	 * Requires a "name" extra in the starting intent, which is also used as the title.
	 */
	public void getid() {
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		bt_pictuer = (Button) findViewById(R.id.bt_pictuer);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_linename = (TextView) findViewById(R.id.tv_linename);
		tv_shop_hours = (TextView) findViewById(R.id.tv_shop_hours);
		tv_startdate = (TextView) findViewById(R.id.tv_startdate);
		tv_plan_gotime = (TextView) findViewById(R.id.tv_plan_gotime);
		tv_original_cost = (TextView) findViewById(R.id.tv_original_cost);
		tv_title.setText(getIntent().getExtras().getString("name"));
	}

	public void setdate() {
		// Name and start fields are filled from mapjbxx only when listmapline holds nothing;
		// setdatejb covers the other case.
		if (listmapline == null || listmapline.size() == 0) {
			tv_xlm.setText(mapjbxx.get("v_s2e_num").toString() + "路");
			if (mapjbxx.get("v_s2e_num").toString().contains("夜")) {
			} else {
				if (mapjbxx.get("v_s2e_num").toString().contains("观")) {
				}
			}
			stopclick = true;
			tv_qszd.setText(mapjbxx.get("v_s2e_name").toString());
			tv_xzzd.setText(stat_name);
		}

		// A v_single_price of "1" selects the single-fare label; any other value keeps the
		// segmented-fare label.
		String prstr = "分段计价";
		if (mapjbxx.get("v_single_price").toString().equals("1")) {
			prstr = "单一票制";
		}
		tv_smsj.setText("运营单位：" + mapjbxx.get("v_line_company") + "    首车"
				+ mapjbxx.get("v_line_start") + "  末班"
				+ mapjbxx.get("v_line_end") + "  " + prstr);
	}

	/**
	 * Mirrors setdate but takes the name and start/end text from the first entry of listmapline,
	 * and does nothing when that list is empty.
	 */
	public void setdatejb() {
		if (listmapline == null || listmapline.size() == 0) {
		} else {
			tv_xlm.setText(listmapline.get(0).get("line_name") + "路");
			if (listmapline.get(0).get("line_name").toString().contains("夜")) {
			} else {
				if (listmapline.get(0).get("line_name").toString().contains("观")) {
				}
			}
			stopclick = true;
			tv_qszd.setText(listmapline.get(0).get("start_end").toString());
			tv_xzzd.setText(stat_name);
		}
	}

	public void setdatelist() {
		// With no bus in v_bus_list_before, all three fields show "-".
		if (v_bus_list_before == null || v_bus_list_before.size() == 0) {
			tv_zs.setText("-");
			tv_gls.setText("-");
			tv_sj.setText("-");
		} else {
			String str = v_bus_list_before.get(0).get("v_line_wstation_n")
					.toString();
			
			
			// The first bus in v_bus_list_before is used; stops away is the selected stop's number
			// minus the bus's station number, e.g. 12 − 9 = 3.
			int in = (Integer.parseInt(stat_number) - Integer.parseInt(str));
			tv_zs.setText(String.valueOf(in));
			String gl = v_bus_list_before.get(0).get("v_bus_meter").toString();
			double zgl = Integer.parseInt(gl);
			double cs = 1000;
			String ms = new DecimalFormat("#.00").format(zgl / cs);
			// Distance arrives in meters: 850 gives 0.85, so "850" is shown with the meter unit;
			// 2350 gives "2.35" with the kilometer unit; "-1" is shown as "0".
			if ((zgl / cs) < 1) {
				if ("-1".equals(gl)) {
					tv_gls.setText("0");
				} else {
					tv_gls.setText(gl);
				}
				tv_gl.setText("米");
			} else {
				tv_gls.setText(ms);
				tv_gl.setText("公里");
			}

			String sj = v_bus_list_before.get(0).get("v_bus_time").toString();
			double zsj = Integer.parseInt(sj);
			double cssj = 60;
			// Time arrives in seconds: 45 is shown as seconds, while 150 gives 2.5, which
			// Math.round turns into 3 minutes; "-1" is shown as "0".
			int fz = (int) Math.round((zsj / cssj));

			if ((zsj / cssj) < 1) {
				if ("-1".equals(sj)) {
					tv_sj.setText("0");
				} else {
					tv_sj.setText(sj);
				}
				tv_sjdd.setText("秒到达");
			} else {
				tv_sj.setText(String.valueOf(fz));
				tv_sjdd.setText("分钟到达");
			}
		}

	}

}
