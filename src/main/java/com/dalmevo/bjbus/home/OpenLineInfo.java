/*
 * Shows the details of one bus run and the booking actions it offers, fetching each run through a
 * signed HTTP query and caching the replies. onCreate wires the views and button handlers, then
 * initData loads the run whose id came in the intent. The first successful load also builds a row
 * of radio buttons, one per departure time, and checks the current one. Picking another time
 * either replays a cached run through the handler into date or calls initData again. Each action
 * button finds the selected run in listmap by checkid and passes its fields to another screen; yzh
 * first asks the server for a price.
 */
package com.dalmevo.bjbus.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.business.home.FwggActivity;
import com.dalmevo.bjbus.util.HttpUtil;
import com.dalmevo.bjbus.util.Utils;
import com.dalmevo.bjbus.widget.BaseThemeActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The lint suppression covers the anonymous Handler below, which holds a reference to this
 * activity.
 */
@SuppressLint("HandlerLeak")
public class OpenLineInfo extends BaseThemeActivity implements OnCheckedChangeListener {

	private LinearLayout layout_wait = null;
	private LinearLayout ykxl_frame;
	private LinearLayout jssc_frame;
	private TextView tv_sloop = null;// 线路  从
	private TextView tv_eloop = null;// 线路  到
	private TextView tv_businfo = null;// 线路简介
	private TextView tv_startime = null;// 出发时间
	private TextView tv_btravel = null;// 耗时
	private TextView tv_bmoney = null;// 价格
	private TextView tv_syzw = null;// 剩余座位  或者  订购人数
	private TextView tv_dgrs = null;// 订购人数
	private TextView tv_ktdate = null; // 开通日期
	private TextView tv_bus_startime =null;//首发信息
	private TextView tv_bus_endtime =null;//末班信息
	private TextView tv_sstop = null;// 始发信息
	private TextView tv_estop = null; // 终点信息
	private ImageButton xlzx; // 线路资讯
	private ImageButton zdsj; // 指定时间
	private LinearLayout bqqsr; //报名起始日
	private LinearLayout bqjzr; //报名截止日
	private LinearLayout ly_ccsj; //发车时间
	
	private Button bt_ydsyr = null;// 预订顺延日
	private Button bt_ydxzq = null;// 预订下站区
	private Button bt_zyyd = null;// 周一预订
	private Button bt_ydyz = null;// 预订演示
	private Button bt_tcyd = null;// 剔除预订
	private Button bt_dryz = null;// 当日验证
	private RadioGroup segmentText;
	private RadioButton radiobutton;
	
	/**
	 * Labels for the restriction dialog, rebuilt on every tap and index-aligned with listxxh, so a
	 * chosen position maps back to its key.
	 */
	private String[] itme;
	/**
	 * "0" when the incoming type is "ykxl", otherwise "1"; initData resets it and sends it as
	 * v_btype on every detail request.
	 */
	private String v_btype = "0";// 线路类型
	/**
	 * Run most recently loaded by initData; the same map object is also stored in listmap.
	 */
	private Map<String, Object> map_info;
	private Map<String, Object> map_infoyz;
	/**
	 * Run passed to yzh, read again inside its response callback for the community and bus name.
	 */
	private Map<String, Object> mapn;
	/**
	 * Departure times of the first loaded run. Each entry's "gids" is both a run id and the view
	 * id of its radio button. Set only while count is 0, and read later by initData and date to
	 * reset text colours.
	 */
	private List<Map<String, String>> timelist;
	/**
	 * Cache of loaded runs, each entry holding "id" (bgoodsId as a string) and "list" (the run
	 * map). It is appended on every successful load and never cleared.
	 */
	private List<Map<String, Object>> listmap = new ArrayList<Map<String, Object>>();
	/**
	 * Maps each restriction option to the value sent as bcalendar; map_xxend holds sold-out text
	 * under the same keys, and listxxh gives the display order. All three are replaced only when
	 * limit_state is not "0", so a run without restrictions keeps the previous run's values.
	 */
	private Map<String, Object> map_xx = new HashMap<String, Object>();
	private Map<String, Object> map_xxend = new HashMap<String, Object>();
	private List<String> listxxh = new ArrayList<String>();
	/**
	 * Shared by bt_ydsyr and bt_dryz. For example, a tap at 5000 ms after one recorded at 3000 ms
	 * gives a gap of 2000 ≤ 3000, so it is refused.
	 */
	private long lastClick; // 防止点击过快
	/**
	 * View id of the checked radio button, as a string. It stays empty until the first selection,
	 * and while empty every listmap entry matches.
	 */
	private String checkid = "";
	private String blance = "";
	/**
	 * Counts onCheckedChanged calls. A value of 0 also means the first load has not finished,
	 * which gates building the radio buttons.
	 */
	private int count = 0;
	
	private ProgressDialog Pdialog;
	private ProgressDialog Pdialog1;//周一预定
	private ProgressDialog Pdialog2;//当日验证
	private ProgressDialog Pdialog3;//拼班添加

	/**
	 * Message 0 carries a run id under "name". Sending it defers the redraw to the main looper,
	 * after onCheckedChanged has returned.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 初始化页面
				
				String id = msg.getData().getString("name");
				for (int i = 0; i < listmap.size(); i++) {
					 // Every cached entry with this id is redrawn through date, not only the
					 // first.
					 if(listmap.get(i).get("id").equals(id)){
						 Map<String, Object> maplist = (Map<String, Object>) listmap.get(i).get("list");
						 date(maplist);
					 }
					
				}
				
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.openlineinfo_new);
		
		layout_wait =(LinearLayout)findViewById(R.id.layout_wait); //加载数据
		
		ykxl_frame =(LinearLayout)findViewById(R.id.ykxl_frame); //一块
		jssc_frame =(LinearLayout)findViewById(R.id.jssc_frame); //接送商城一块
		
		bqqsr =(LinearLayout)findViewById(R.id.bqqsr); //报名起始时间一块
		bqjzr =(LinearLayout)findViewById(R.id.bqjzr); 
		ly_ccsj =(LinearLayout)findViewById(R.id.ly_ccsj); 
		
		bt_ydsyr = (Button) findViewById(R.id.bt_ydsyr);
		bt_ydxzq = (Button) findViewById(R.id.bt_ydxzq);
		bt_zyyd = (Button) findViewById(R.id.bt_zyyd);
		bt_ydyz = (Button) findViewById(R.id.bt_ydyz);
		bt_tcyd = (Button) findViewById(R.id.bt_tcyd);
		bt_dryz = (Button) findViewById(R.id.bt_dryz);

		segmentText =(RadioGroup) findViewById(R.id.segment_text);

		xlzx = (ImageButton) findViewById(R.id.xlzx);
		zdsj = (ImageButton) findViewById(R.id.zdsj);

		tv_sloop = (TextView) findViewById(R.id.tv_sloop);
		tv_eloop = (TextView) findViewById(R.id.tv_eloop);
		tv_businfo = (TextView) findViewById(R.id.tv_businfo);
		tv_bmoney = (TextView) findViewById(R.id.tv_bmoney);
		tv_btravel = (TextView) findViewById(R.id.tv_btravel);
		tv_startime = (TextView) findViewById(R.id.tv_startime);
		tv_ktdate = (TextView) findViewById(R.id.tv_ktdate);
		tv_syzw = (TextView) findViewById(R.id.tv_syzw);
		tv_dgrs = (TextView) findViewById(R.id.tv_dgrs);
		tv_sstop =(TextView) findViewById(R.id.tv_sstop);
		tv_estop =(TextView) findViewById(R.id.tv_estop);
		tv_bus_startime =(TextView) findViewById(R.id.tv_bus_startime);
		tv_bus_endtime =(TextView) findViewById(R.id.tv_bus_endtime);

		// 预订顺延日
		bt_ydsyr.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				for (int i = 0; i < listmap.size(); i++) {
					//不为空  下标也相等的时候
					 if(listmap.get(i).get("id").equals(checkid)||checkid== null||"".equals(checkid)){
						 Map<String, Object> mapls = (Map<String, Object>) listmap.get(i).get("list");
						
					
						Intent intent = new Intent(OpenLineInfo.this,
								CalendarSelect.class);
						intent.putExtra("state", "ydsyr");
						intent.putExtra("bcalendar", mapls.get("bcalendar").toString());
						intent.putExtra("bgoodsid", mapls.get("bgoodsId").toString());
						intent.putExtra("bscommunity", mapls.get("bscommunity").toString());
						intent.putExtra("busname",mapls.get("bsloop")+ "----"
								+ mapls.get("beloop") + "(发车时间: "
								+ mapls.get("bstime") + ")");
						
						// The throttle runs after the intent is built. Returning here ends the
						// whole click, so later matches are skipped too.
						if (System.currentTimeMillis() - lastClick <= 3000) {
							Toast.makeText(context, "点击太频繁", Toast.LENGTH_SHORT).show();
							return;
						}
						if (!"".equals(mapls.get("bgoodsId")) && mapls.get("bgoodsId") != null) {
							startActivity(intent);
						}
						// Recorded even when bgoodsId is empty and nothing was started, so that
						// tap still starts a new 3000 ms window.
						lastClick = System.currentTimeMillis();
					 }
				
				
				}
				
				
			}
		});
		//当日验证
		bt_dryz.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				for (int i = 0; i < listmap.size(); i++) {
					//不为空  下标也相等的时候
					 if(listmap.get(i).get("id").equals(checkid)||checkid== null||"".equals(checkid)){
						 Map<String, Object> mapls = (Map<String, Object>) listmap.get(i).get("list");
						
					
						Intent intent = new Intent(context,
								OpenLineJdjc.class);
						// The type sent is always "ykxl", whatever type this screen was opened
						// with.
						intent.putExtra("type", "ykxl"); //有块线路
						intent.putExtra("id", mapls.get("bgoodsId").toString());
						
						if (System.currentTimeMillis() - lastClick <= 3000) {
							Toast.makeText(context, "点击太频繁", Toast.LENGTH_SHORT).show();
							return;
						}
						if (!"".equals(mapls.get("bgoodsId")) && mapls.get("bgoodsId") != null) {
							startActivity(intent);
						}
						lastClick = System.currentTimeMillis();
					 }
				
				
				}
				
				
				
			}
		});
		
		
		// 周一预订
		bt_zyyd.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				for (int i = 0; i < listmap.size(); i++) {
					//不为空  下标也相等的时候
					 if(listmap.get(i).get("id").equals(checkid)||checkid== null||"".equals(checkid)){
						 Map<String, Object> mapls = (Map<String, Object>) listmap.get(i).get("list");
						
					
						// yzh runs once per matching run, and each call shows its own progress
						// dialog and sends its own request.
						yzh(mapls);
					 }
				
				
				}
				

			}
		});
		// 预订下站区
		bt_ydxzq.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				for (int i = 0; i < listmap.size(); i++) {
					//不为空  下标也相等的时候
					 if(listmap.get(i).get("id").equals(checkid)||checkid== null||"".equals(checkid)){
						 Map<String, Object> mapls = (Map<String, Object>) listmap.get(i).get("list");
						
					
						Intent intent = new Intent(OpenLineInfo.this,
								OpenLineinfoZyyd.class);
						// Opens the following run named by next_goods_id and passes the incoming
						// type on. Unlike the calendar buttons, this one has no click throttle.
						intent.putExtra("id", mapls.get("next_goods_id").toString());					
						intent.putExtra("bscommunity", mapls.get("bscommunity").toString());
						intent.putExtra("type", getIntent().getExtras().getString("type"));
						if (!"".equals(mapls.get("next_goods_id")) && mapls.get("next_goods_id") != null) {
							startActivity(intent);
						}
					 }
				}
				

			}
		});

		// 预订演示
		bt_ydyz.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				
				for (int j = 0; j < listmap.size(); j++) {
					//不为空  下标也相等的时候
					 if(listmap.get(j).get("id").equals(checkid)||checkid== null||"".equals(checkid)){
						 Map<String, Object> mapls = (Map<String, Object>) listmap.get(j).get("list");
						String str = "";
						// bcals holds segments joined by "!!". Each segment is expected to contain
						// "|", and only the text before its first "|" is kept. For example,
						// "A|1!!B|2" becomes "A,B,", and "A|1" becomes "A,".
						String stres = mapls.get("bcals").toString();// !!
						if (mapls.get("bcals").toString().contains("!!")) {

							String[] strs = mapls.get("bcals").toString()
									.split("!!");

							for (int i = 0; i < strs.length; i++) {
								str += strs[i].substring(0, strs[i].indexOf("|"))
										+ ",";
							}

						} else {
							str += stres.substring(0, stres.indexOf("|")) + ",";
						}
						Intent intent = new Intent(OpenLineInfo.this,
								CalendarSelect.class);
						intent.putExtra("state", "ydyz");
						intent.putExtra("bcalendar", str);
						intent.putExtra("bgoodsid", mapls.get("bgoodsId").toString());
						intent.putExtra("bscommunity", mapls.get("bscommunity").toString());
						intent.putExtra("busname",mapls.get("bsloop")+ "----"
								+ mapls.get("beloop") + "(发车时间: "
								+ mapls.get("bstime") + ")");
						// Started without the bgoodsId check or the click throttle used by the
						// other calendar actions.
						startActivity(intent);
						
					 }
						
				}

				

			}
		});
		// 剔除预定
		bt_tcyd.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				// An option whose map_xxend text is non-blank is labelled with that text plus
				// "已售罄". For example, key "1" with text "x" becomes "1        x已售罄".
				itme = new String[listxxh.size()];
				for (int i = 0; i < listxxh.size(); i++) {
					Object end = map_xxend.get(listxxh.get(i));
					String str = end == null ? null : end.toString().trim();
					if(str==null||"".equals(str)){
						itme[i] = (String) listxxh.get(i);
					}else{
						itme[i] = listxxh.get(i)+"        " + str+"已售罄";
					}
					
				}

				Dialog dialog = new AlertDialog.Builder(context).setTitle("限行选项（限行尾号）")
						.setItems(itme, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// which indexes itme and listxxh alike. The option's value from
								// map_xx then goes to CalendarSelect as bcalendar with state
								// "tcyd".
								blance = map_xx.get(listxxh.get(which)).toString();
								
								for (int i = 0; i < listmap.size(); i++) {
									//不为空  下标也相等的时候
									 if(listmap.get(i).get("id").equals(checkid)||checkid== null||"".equals(checkid)){
										 Map<String, Object> mapls = (Map<String, Object>) listmap.get(i).get("list");
										 
											Intent intent = new Intent(context,
													CalendarSelect.class);
											intent.putExtra("state", "tcyd");
											intent.putExtra("bcalendar", blance);
											intent.putExtra("bgoodsid", mapls.get("bgoodsId").toString());
											intent.putExtra("bscommunity", mapls.get("bscommunity").toString());
											intent.putExtra("busname",mapls.get("bsloop")+ "----"
													+ mapls.get("beloop") + "(发车时间: "
													+ mapls.get("bstime") + ")");
											
											if (!"".equals(mapls.get("bgoodsId")) && mapls.get("bgoodsId") != null) {
												startActivity(intent);
											}
									 }
									
									
									}
								

							}
						}).create();
				dialog.show();
			}
		});
		// 线路资讯
		xlzx.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only the positive button continues to the run's page; cancel just closes the
				// warning.
				Dialog dialog = new AlertDialog.Builder(context).setTitle("信息提示")
						.setMessage("内容将耗费大量流量建议在WIFI环境下查看")
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								})
						.setPositiveButton("继续查看",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
										for (int i = 0; i < listmap.size(); i++) {
											//不为空  下标也相等的时候
											 if(listmap.get(i).get("id").equals(checkid)||checkid== null||"".equals(checkid)){
												 Map<String, Object> mapls = (Map<String, Object>) listmap.get(i).get("list");
												 
												 Intent intent = new Intent(context,
															FwggActivity.class);
													// The "name" extra tells FwggActivity which page to
													// show; zdsj sends "zdsj" instead.
													intent.putExtra("name", "xlzx");
													intent.putExtra("id", mapls.get("bgoodsId").toString());
													if (!"".equals(mapls.get("bgoodsId")) && mapls.get("bgoodsId") != null) {
														startActivity(intent);
													}
											 }
											
											
											}
										
									}
								}).create();
				dialog.show();

			}
		});

		// 指定时间
		zdsj.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Dialog dialog = new AlertDialog.Builder(context).setTitle("信息提示")
						.setMessage("内容将耗费大量流量建议在WIFI环境下查看")
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								})
						.setPositiveButton("继续查看",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
										for (int i = 0; i < listmap.size(); i++) {
											//不为空  下标也相等的时候
											 if(listmap.get(i).get("id").equals(checkid)||checkid== null||"".equals(checkid)){
												 Map<String, Object> mapls = (Map<String, Object>) listmap.get(i).get("list");
												 Intent intent = new Intent(context,
															FwggActivity.class);
														intent.putExtra("name", "zdsj");
														intent.putExtra("id", mapls.get("bgoodsId").toString());
														if (!"".equals(mapls.get("bgoodsId")) && mapls.get("bgoodsId") != null) {
															startActivity(intent);
														}
											 }
											
											
											
											}
										
									}
								}).create();
				dialog.show();

			}
		});
		
		// Registered before initData, so the programmatic check made during the first load also
		// reaches onCheckedChanged.
		segmentText.setOnCheckedChangeListener(this);

		// The intent must carry extras with "id" and "type". Several methods reread "type" from
		// the intent instead of caching it.
		String id = getIntent().getExtras().getString("id");
		initData(id);
		

	}


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) { //点击事件  选中
		// Radio ids are the runs' gids, so checkid can be compared with listmap ids and timelist
		// gids.
		checkid = String.valueOf(checkedId);
		radiobutton = (RadioButton) findViewById(checkedId);
		radiobutton.setTextColor(Color.WHITE);
		Boolean  boolea = true;
		// While count is 0 or 1, a call only records the id and colour. The first load's own check
		// falls in this window, and its data is already on screen.
		if(count==0||count==1){
			
		}else{
			
			// A cached run is redrawn through the handler without a request. Otherwise the run is
			// fetched, and the reply is cached under its bgoodsId.
			for (int i = 0; i < listmap.size(); i++) {
				// 加载页面数据显示（没点击以前）
				if (String.valueOf(checkedId).equals(listmap.get(i).get("id"))) {
					boolea= false;
					// 根据id去listmap中去查找id与点击id相同的list传给handler
					Message msg = new Message();
					Bundle b = new Bundle();// 存放数据
					b.putString("name", String.valueOf(checkedId));
					msg.setData(b);
					msg.what = 0;
					handler.sendMessage(msg);
					break;
				} 
			} 
			if(boolea){

				initData(String.valueOf(checkedId));
			}
		}
		
		count++;
		
	}

	/**
	 * 周一预定
	 */
	public void yzh(final Map<String, Object> maps) {
		// Kept in a field so the asynchronous callback can build the bus name from the same run.
		this.mapn = maps;
		String v_bdate = "";
		
		// "ykxl" lines send the run's bcalendar as the date; any other type sends "0".
		if("ykxl".equals(getIntent().getExtras().getString("type"))){
			v_bdate = mapn.get("bcalendar").toString();
		}else{
			v_bdate = "0";
		}
		
		Pdialog1 = ProgressDialog.show(context, "请稍等", "数据提交中");
		
		// v_signMsg is the MD5 of the same parameter string with v_key appended in place of the
		// signature, so both strings must keep the same parameter order and values. v_number is
		// always 1.
		String urlString = "http://transit-api.example/MInterface/Oprice.php?v_mid=YOUR_MERCHANT_ID&v_bid="
				+ maps.get("bgoodsId").toString()
				+ "&v_bdate="
				+ v_bdate
				+ "&v_number=1&v_signMsg="
				+ CommonUtil
						.getMd5Str("v_mid=YOUR_MERCHANT_ID&v_bid="
								+ maps.get("bgoodsId").toString()
								+ "&v_bdate=" + v_bdate
								+ "&v_number=1&v_key=YOUR_SIGN_KEY");

		HttpUtil.getClient().get(urlString, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Pdialog1.dismiss();
				
				map_infoyz = JSON.parseObject(content,
						new TypeReference<Map<String, Object>>(){});
				// Only status "00" proceeds. Any other status, including a missing one, is
				// reported as sold out.
				if ("00".equals(map_infoyz.get("v_status"))) {

					Intent intent = new Intent(OpenLineInfo.this, SubmitOrder.class);
					intent.putExtra("state", "zyyd");
					// The date, run id and prices forwarded to SubmitOrder come from the server
					// reply; the community and bus name come from the local run.
					intent.putExtra("v_bdate", map_infoyz.get("v_bdate").toString());
					intent.putExtra("bgoodsid", map_infoyz.get("v_bid").toString());
					intent.putExtra("price", map_infoyz.get("price").toString());	
					intent.putExtra("shop_price", map_infoyz.get("shop_price").toString());	
					intent.putExtra("shop_rate", map_infoyz.get("shop_rate").toString());	
					intent.putExtra("bscommunity", mapn.get("bscommunity").toString());	
					intent.putExtra("busname",mapn.get("bsloop")+ "----"
							+ mapn.get("beloop") + "(发车时间: "
							+ mapn.get("bstime") + ")");
					
					startActivity(intent);
				} else {
					Toast.makeText(context, "班次座位已经售罄", Toast.LENGTH_SHORT).show();

				}
			}

			@Override
			public void onFailure(Throwable error) {
				Toast.makeText(context, "连接超时", Toast.LENGTH_SHORT).show();
				Pdialog1.dismiss();
			}

			@Override
			public void onFinish() {
			}
		});

	}

	/**
	 * 加载数据
	 * 
	 * @param id
	 */
	public void initData(String id) {
		
		// Every load starts with all six action buttons hidden. The reply's flags decide which
		// ones reappear.
		ykxl_frame.setVisibility(View.VISIBLE);
		jssc_frame.setVisibility(View.VISIBLE);
			bt_ydxzq.setVisibility(View.GONE);
			bt_zyyd.setVisibility(View.GONE);
			bt_ydsyr.setVisibility(View.GONE);
			bt_ydyz.setVisibility(View.GONE);
			bt_tcyd.setVisibility(View.GONE);
			bt_dryz.setVisibility(View.GONE);
		
		//设置radio的选择颜色
		if(count!=0){
			for (int i = 0; i < timelist.size(); i++) {

				Map<String, String> maptime = (Map<String, String>) timelist.get(i);

				if (!maptime.get("gids").equals(checkid)) {
					// 设置文字颜色
					radiobutton = (RadioButton) findViewById(Integer.parseInt(maptime.get("gids")));

					radiobutton.setTextColor(Color.BLACK);

				}
			}
		}
		
		Pdialog = ProgressDialog.show(context, "请稍等", "数据加载中");
		// If the user cancels the dialog, the request still runs and its reply is still applied.
		Pdialog.setCancelable(true);
		
		// The type picks v_btype and the seat label. For non-"ykxl" lines it also hides the
		// registration rows, the ykxl frame and three of the buttons.
		if("ykxl".equals(getIntent().getExtras().getString("type"))){//有块线路
			v_btype = "0"; // 有块线路
			tv_syzw.setText("剩余座位：");
		}else{
			v_btype = "1"; //接送商城
			bqqsr.setVisibility(View.GONE);
			bqjzr.setVisibility(View.GONE);
			ykxl_frame.setVisibility(View.GONE);
			
			bt_ydyz.setVisibility(View.GONE);
			bt_tcyd.setVisibility(View.GONE);
			bt_dryz.setVisibility(View.GONE);
			tv_syzw.setText("订购人数：");
		}
		
		

		// Signed the same way as yzh, with v_bid and v_btype in the same order in the URL and in
		// the MD5 input.
		String urlString = "http://transit-api.example/MInterface/BGInfo.php?v_mid=YOUR_MERCHANT_ID&v_bid="
				+ id
				+ "&v_btype="
				+ v_btype // 1 接送商城 0 有块线路
				+ "&v_signMsg="
				+ CommonUtil.getMd5Str("v_mid=YOUR_MERCHANT_ID&v_bid=" + id
						+ "&v_btype="+ v_btype +"&v_key=YOUR_SIGN_KEY");
		
		
		HttpUtil.getClient().get(urlString, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Pdialog.dismiss();
				Map<String, Object> map = JSON.parseObject(content,
						new TypeReference<Map<String, Object>>() {
						});
				// A v_llist of "false" means no run. The screen then stays as reset, with every
				// action button hidden.
				if (!"false".equals(map.get("v_llist").toString())) {

					map_info = (Map<String, Object>) map.get("v_llist");
					Map<String, Object> map1 = new HashMap<String, Object>();
			        // Cached with its bgoodsId as a string, the form onCheckedChanged and the
			        // buttons compare against.
			        map1.put("id", map_info.get("bgoodsId").toString());
			        map1.put("list", map_info);
					listmap.add(map1);
					if (!"0".equals(String.valueOf(map_info.get("limit_state")))) {
						map_xx = (Map<String, Object>) map_info.get("limit_day");
						map_xxend = (Map<String, Object>) map_info.get("limit_day_ex");
						listxxh = Utils.maps(map_xx);
					}
				
					
					tv_sloop.setText(map_info.get("bsloop").toString());
					tv_eloop.setText(map_info.get("beloop").toString());
					tv_businfo.setText(map_info.get("brief").toString());
					tv_startime.setText(map_info.get("bstime").toString());
					// For example, a btravel of 45 is shown as "45分钟", and a bprice of 5 as "￥5元".
					tv_btravel.setText(map_info.get("btravel") + "分钟");
					tv_bmoney.setText("￥" + map_info.get("bprice") + "元");
					tv_dgrs.setText(map_info.get("order_num").toString());
						
					tv_ktdate.setText(map_info.get("bkdate").toString());
					
					if("ykxl".equals(getIntent().getExtras().getString("type"))){
						tv_bus_startime.setText(map_info.get("bus_start_date").toString());
						tv_bus_endtime.setText(map_info.get("bus_end_date").toString());
					}
					// Html.fromHtml strips markup, so only plain text is shown for the stops.
					tv_sstop.setText(Html.fromHtml(map_info.get("bscommunity").toString()).toString());
					tv_estop.setText(Html.fromHtml(map_info.get("becommunity").toString()).toString());
					
					

					// 判断是否为第一次进入
					if (count == 0) {
						// 数据转换
						WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
						Display display = manager.getDefaultDisplay();
						int width = display.getWidth();
						timelist = (List<Map<String, String>>) map_info
								.get("timelist");
						// An absent or empty timelist hides the departure-time row, and no radio
						// buttons are built.
						if (timelist==null||timelist.size() == 0) {//做周边的使用字段:"timelist": []
							ly_ccsj.setVisibility(View.GONE);
						}else{
							for (int i = 0; i < timelist.size(); i++) {

								Map<String, String> maptime = (Map<String, String>) timelist
										.get(i);
								
								RadioButton radiobutton = new RadioButton(context);

								// gids must parse as an integer and be distinct per run, since it
								// becomes the view id that findViewById and check rely on.
								radiobutton.setId(Integer.valueOf(maptime.get("gids")));// 设置ID

								radiobutton.setText(maptime.get("bstime"));// 设置文本

								// The width is shared evenly after a 100 px margin. For example,
								// 1080 px with 3 times gives (1080 − 100) / 3 = 326 px each, and
								// the integer division drops the remainder.
								radiobutton.setWidth((width - 100)
										/ timelist.size());// 计算每一个的宽度

								radiobutton.setHeight(73);
								radiobutton.setGravity(Gravity.CENTER);

								radiobutton
										.setButtonDrawable(getResources()
												.getDrawable(
														android.R.color.transparent));// 清除原来单选按钮

								// Three or more times use left, middle and right shapes; two use
								// left and right; a single time uses segment_button.
								if (timelist.size() > 2) {// 多于三个设置不同的背景
									if (i == 0) {// 第一个
										radiobutton
												.setBackgroundResource(R.drawable.segment_radio_left);
									} else if (i == timelist.size() - 1) {
										radiobutton
												.setBackgroundResource(R.drawable.segment_radio_right);
									} else {
										radiobutton
												.setBackgroundResource(R.drawable.segment_radio_middle);
									}
									// 两个设置不同的背景
								} else if (timelist.size() == 2) {
									if (i == 0) {
										radiobutton
												.setBackgroundResource(R.drawable.segment_radio_left);
									} else {
										radiobutton
												.setBackgroundResource(R.drawable.segment_radio_right);
									}
								} else {
									// 一个设置默认的
									radiobutton
											.setBackgroundResource(R.drawable.segment_button);
								}
								//将radiobutton添加到子节点中
								segmentText.addView(radiobutton);
							}
							
							// 默认设置传值内的时间
							String gids = map_info.get("bgoodsId").toString();
							// Checks the button of the run just loaded. This fires
							// onCheckedChanged while count is still 0, so no second request
							// follows.
							for (int i = 0; i < timelist.size(); i++) {

								Map<String, String> maptime = (Map<String, String>) timelist
										.get(i);
								if (maptime.get("gids").equals(gids)) {

									// 设置被选中
									segmentText
											.check(Integer.valueOf(maptime.get("gids")));

								}
							}
							
						}
						
					}
					
					
					
					if (!"".equals(map_info.get("next_goods_id"))&&map_info.get("next_goods_id")!=null) {
						bt_ydxzq.setVisibility(View.VISIBLE);
					}
					// String.valueOf turns a missing flag into "null", which is not "0", so an
					// absent flag shows its button. The same holds for the other flags here and in
					// date.
					if (!"0".equals(String.valueOf(map_info.get("is_week")))) {
						bt_zyyd.setVisibility(View.VISIBLE);
					}
					
					if (!"0".equals(String.valueOf(map_info.get("single")))) {
						bt_ydsyr.setVisibility(View.VISIBLE);
					}
					
					if (!"0".equals(String.valueOf(map_info.get("limit_state")))) {
						bt_tcyd.setVisibility(View.VISIBLE);
					}
					
					if (!"0".equals(String.valueOf(map_info.get("next_state")))) {
						bt_ydyz.setVisibility(View.VISIBLE);
					}
					
					if (!"0".equals(String.valueOf(map_info.get("dryz_status")))) {
						bt_dryz.setVisibility(View.VISIBLE);
					}
					
					
				}

			}

			@Override
			public void onFailure(Throwable error) {
				Pdialog.dismiss();
				Toast.makeText(context, "请求超时", Toast.LENGTH_SHORT).show();
				// A failed detail request closes the screen, including reloads triggered by
				// picking another time.
				finish();
			}

			@Override
			public void onFinish() {

			}
		});

	}
	
	/**
	 * Redraws a cached run the same way initData's success path does, but never rebuilds the radio
	 * buttons or touches the frames and row visibility.
	 */
	public void date(Map<String, Object> maplist) { //点击时间事件把上一个颜色改变掉

		bt_ydxzq.setVisibility(View.GONE);
		bt_zyyd.setVisibility(View.GONE);
		bt_ydsyr.setVisibility(View.GONE);
		bt_tcyd.setVisibility(View.GONE);
		bt_ydyz.setVisibility(View.GONE);
		bt_dryz.setVisibility(View.GONE);
		
		// 未选中的都设为黑色
		for (int i = 0; i < timelist.size(); i++) {

			Map<String, String> maptime = (Map<String, String>) timelist
					.get(i);

			// Turns the other time buttons black; the checked one was made white in
			// onCheckedChanged.
			if (!maptime.get("gids").equals(checkid)) {
				// 设置文字颜色
				radiobutton = (RadioButton) findViewById(Integer.parseInt(maptime.get("gids")));

				radiobutton.setTextColor(Color.BLACK);

			}
		}
		
		// A run without restrictions leaves the previous run's restriction options in place.
		if (!"0".equals(String.valueOf(maplist.get("limit_state")))) {
			map_xx = (Map<String, Object>) maplist.get("limit_day");
			map_xxend = (Map<String, Object>) maplist.get("limit_day_ex");
			listxxh = Utils.maps(map_xx);
		}
		
		tv_sloop.setText(maplist.get("bsloop").toString());
		tv_eloop.setText(maplist.get("beloop").toString());
		tv_businfo.setText(maplist.get("brief").toString());
		tv_startime.setText(maplist.get("bstime").toString());
		tv_btravel.setText(maplist.get("btravel") + "分钟");
		tv_bmoney.setText("￥" + maplist.get("bprice") + "元");
		tv_dgrs.setText(maplist.get("order_num").toString());
		
		tv_ktdate.setText(maplist.get("bkdate").toString());
		if("ykxl".equals(getIntent().getExtras().getString("type"))){
			tv_bus_startime.setText(maplist.get("bus_start_date").toString());
			tv_bus_endtime.setText(maplist.get("bus_end_date").toString());
		}
		tv_sstop.setText(Html.fromHtml(maplist.get("bscommunity").toString()).toString());
		tv_estop.setText(Html.fromHtml(maplist.get("becommunity").toString()).toString());
		
		
		
		if (!"".equals(maplist.get("next_goods_id"))&&maplist.get("next_goods_id")!=null) {
			bt_ydxzq.setVisibility(View.VISIBLE);
		}
		if (!"0".equals(String.valueOf(maplist.get("is_week")))) {
			bt_zyyd.setVisibility(View.VISIBLE);
		}

		if (!"0".equals(String.valueOf(maplist.get("single")))) {
			bt_ydsyr.setVisibility(View.VISIBLE);
		}
		
		if (!"0".equals(String.valueOf(maplist.get("limit_state")))) {
			bt_tcyd.setVisibility(View.VISIBLE);
		}
		
		if (!"0".equals(String.valueOf(maplist.get("next_state")))) {
			bt_ydyz.setVisibility(View.VISIBLE);
		}
		
		if (!"0".equals(String.valueOf(maplist.get("dryz_status")))) {
			bt_dryz.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Both overrides return fixed values that do not depend on the loaded run.
	 */
	@Override
	public int setThemeType() {
		return 1;
	}

	@Override
	public String setTitle() {
		return getResources().getString(R.string.xlxq);
	}

}
