/*
 * Shows one leisure route's details, using the id from the launching intent's extras. It fetches
 * the route, fills the price labels and a list of non-empty info sections, and keeps the parsed
 * route map in mapxx for the other actions. A departure date is picked in LeiCalActivity; the
 * result is written into mapxx and into the date label, and once that label contains a "-" the
 * order button hands mapxx to LeiIOActivity. Follow state is queried on every resume and toggled
 * by tapping tv_follow, and every server reply counts as success only when v_status equals "00".
 */
package com.quadador.wangfei.product.leisure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;
import com.quadador.wangfei.view.pop.InfoRightPopWindow;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LeiInfoActivity extends Activity {
	private TextView tv_linename, tv_price, tv_aprice, tv_date,tv_follow;
	private Button details;
	private ListView lv_info;
	private LeiInfoAdapter tourinfoadpter;
	/**
	 * Route data from the v_data field of the info reply. It is null until getInfo succeeds, which
	 * is why the details and date handlers check it first; it later also carries the chosen date
	 * under key "date".
	 */
	private Map<String, Object> mapxx;
	private String dateaa = "",id="",status="";
	private Button bt_pho, bt_order;
	private LinearLayout ll_rq;
	/**
	 * Set in onCreate to the most recently created screen, static so other classes can reach it.
	 */
	public static LeiInfoActivity instance = null;
	private ProgressDialog pDialog;
	private ImageButton leftButton;
	private ImageView iv_title;
	/**
	 * Sent as v_state by follow(). changeFollow flips it between 1 and 2 on each call, so after a
	 * refresh it holds the opposite of the value that chose the label.
	 */
	private int followstatus = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.leisure_info);
		// getExtras() is dereferenced directly, so this screen must be started with an extras
		// bundle. The id is reused by the info, follow and popup requests.
		id =getIntent().getExtras().getString("id");
		instance = this;
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_title = (ImageView) findViewById(R.id.iv_title);
		details = (Button) findViewById(R.id.bt_details);
		details.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mapxx == null){
					ToastUtils.makeText(LeiInfoActivity.this, "请重新加载线路详情", Toast.LENGTH_SHORT).show();
					return ;
				}
				rightmenu();
			}
		});
		tv_linename = (TextView) findViewById(R.id.tv_linename);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_aprice = (TextView) findViewById(R.id.tv_aprice);
		tv_date = (TextView) findViewById(R.id.tv_date);
		bt_pho = (Button) findViewById(R.id.bt_pho);
		bt_order = (Button) findViewById(R.id.bt_order);
		lv_info = (ListView) findViewById(R.id.lv_info);
		ll_rq = (LinearLayout) findViewById(R.id.ll_rq);
		tv_follow =(TextView)findViewById(R.id.tv_follow);; 
		bt_pho.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 意图 设定设置的行动,并传入我要操作的电话
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:55501234"));
				startActivity(intent);
			}
		});

		ll_rq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LeiInfoActivity.this, LeiCalActivity.class);
				intent.putExtra("date", tv_date.getText().toString().trim());
				// The dates extra joins the keys of the tq_infos map, each followed by a comma;
				// keys k1 and k2 give "k1,k2,". Without such a map no calendar opens and a toast
				// says there are no departure dates.
				if (mapxx != null
						&& mapxx.get("tq_infos") != null&&mapxx.get("tq_infos") instanceof Map) {
					Iterator it = ((Map)mapxx.get("tq_infos")).keySet().iterator();
					String dates ="";
					while (it.hasNext()) {
						dates = dates+((String) it.next())+",";
					}
					intent.putExtra("dates", dates);
					// 30 is the request code onActivityResult acts on.
					startActivityForResult(intent, 30);
				} else {
				ToastUtils.makeText(LeiInfoActivity.this, "没有团期，不能订购", Toast.LENGTH_SHORT).show();
				}

			}
		});
		bt_order.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A "-" in the label counts as a chosen date, so the order screen receives the
				// whole route map, including the date stored by onActivityResult. Otherwise the
				// same calendar flow as ll_rq runs, but without a toast when tq_infos is missing.
				if (tv_date.getText().toString().trim().contains("-")) {
					Intent i = new Intent(LeiInfoActivity.this, LeiIOActivity.class);
					i.putExtra("map", (Serializable) mapxx);
					startActivity(i);
				} else {
					Intent intent = new Intent(LeiInfoActivity.this, LeiCalActivity.class);
					intent.putExtra("date", tv_date.getText().toString().trim());
					if (mapxx != null
							&& mapxx.get("tq_infos") != null
							&& mapxx.get("tq_infos") instanceof Map) {
						Iterator it = ((Map) mapxx.get("tq_infos")).keySet()
								.iterator();
						String dates = "";
						while (it.hasNext()) {
							dates = dates + ((String) it.next()) + ",";
						}
						intent.putExtra("dates", dates);
						startActivityForResult(intent, 30);
					}

				}
			}
		});
		// Only route data loads here; follow state is loaded by onResume, which runs after
		// onCreate.
		getInfo(id);
		tv_follow.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				follow();
				
			}
		});
	}
	/**
	 * Hands the popup the route id, the type "4" (also sent as v_type in follow requests), the
	 * route map and status, anchored under the details button.
	 */
	public void rightmenu() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		map.put("type", "4");
		map.put("map", mapxx);
		map.put("status", status);
		InfoRightPopWindow rightpop = new InfoRightPopWindow(LeiInfoActivity.this, map);
		rightpop.showPopupWindow(details);
	}
	/**
	 * Queries follow state with v_state 3. With an empty v_uid or v_tel no request is sent:
	 * followstatus 2 passes through changeFollow, leaving followstatus 1 and the un_follow_btn
	 * label.
	 */
	public void checkfollow() {
		String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
		if ("".equals(v_uid) || "".equals(v_tel)) {
			followstatus = 2;
			changeFollow();
			return;
		}
		Map<String, String> params = new TreeMap<String, String>();
		params.put("v_act", "v_follow");
		params.put("v_mid", "10001");
		params.put("v_uid", v_uid);
		params.put("v_tel", v_tel);
		params.put("v_type", "4");
		params.put("v_id", id);
		params.put("v_state", "3");
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {

			@Override
			public void onFailed(Throwable t) {
				HttpUtils.showToast(LeiInfoActivity.this,
						HttpUtils.getErrMsgStr(t.getMessage()));
			}

			@Override
			public void onSucceed(String body) {
				Map<String, Object> map = JSON.parseObject(body,
						new TypeReference<Map<String, Object>>() {
						});
				// A "00" reply sets 1, which changeFollow turns into the follow_btn label with
				// followstatus 2. Any other status ends with the un_follow_btn label and
				// followstatus 1.
				if ("00".equals(map.get("v_status"))) {
					followstatus = 1;

				} else {
					followstatus = 2;
				}
				changeFollow();
			}
		});
	}

	/**
	 * Without a logged-in user it opens LoginActivity with type "finish" and sends nothing.
	 * Otherwise it sends the current followstatus as v_state, and only a "00" reply flips the
	 * label and state; both outcomes toast the server's v_scontent.
	 */
	public void follow() {
		String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
		if ("".equals(v_uid) || "".equals(v_tel)) {
			Intent mainIntent = new Intent(LeiInfoActivity.this, LoginActivity.class);
			mainIntent.putExtra("type", "finish");
			startActivity(mainIntent);
			return;
		}
		Map<String, String> params = new TreeMap<String, String>();
		params.put("v_act", "v_follow");
		params.put("v_mid", "10001");
		params.put("v_uid", v_uid);
		params.put("v_tel", v_tel);
		params.put("v_type", "4");
		params.put("v_id", id);
		// After a "00" check followstatus is 2, so the first tap sends v_state=2; success flips it
		// to 1 with the un_follow_btn label, and the next tap sends 1.
		params.put("v_state", followstatus + "");
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {

			@Override
			public void onFailed(Throwable t) {
				HttpUtils.showToast(LeiInfoActivity.this,
						HttpUtils.getErrMsgStr(t.getMessage()));
			}

			@Override
			public void onSucceed(String body) {
				Map<String, Object> map = JSON.parseObject(body,
						new TypeReference<Map<String, Object>>() {
						});
				if ("00".equals(map.get("v_status"))) {
					ToastUtils.makeText(LeiInfoActivity.this,
							map.get("v_scontent").toString(), 0).show();
					changeFollow();
				} else {
					ToastUtils.makeText(LeiInfoActivity.this,
							map.get("v_scontent").toString(), 0).show();
				}
			}
		});
	}
	/**
	 * Each call both relabels and flips followstatus, so it must run exactly once per confirmed
	 * change; two calls would restore the earlier value. tv_follow becomes visible only once a
	 * first state is known.
	 */
	public void changeFollow() {
		if (followstatus == 1) {
			tv_follow.setText(R.string.follow_btn);
			followstatus = 2;
		} else {
			followstatus = 1;
			tv_follow.setText(R.string.un_follow_btn);
		}
		tv_follow.setVisibility(View.VISIBLE);
	}
	public void getInfo(String id) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("v_act", "v_lyinfo");
		params.put("v_mid", "10001");
		params.put("v_id", id);
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(params);
		// The dialog opens before the request and both callbacks dismiss it; being cancelable lets
		// the user close it early.
		pDialog =ProgressDialog
				.show(LeiInfoActivity.this, "请稍后", "数据加载中");
		pDialog.setCancelable(true);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {

			@Override
			public void onFailed(Throwable t) {
				pDialog.dismiss();
				HttpUtils.showToast(LeiInfoActivity.this,
						HttpUtils.getErrMsgStr(t.getMessage()));
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSucceed(String body) {
				pDialog.dismiss();
				Map<String, Object> map = JSON.parseObject(body,
						new TypeReference<Map<String, Object>>() {
						});
				// Any other status leaves mapxx unchanged and the screen unfilled, with no
				// message.
				if ("00".equals(map.get("v_status"))) {
					mapxx = (Map<String, Object>) map.get("v_data");
					ImageLoader.getInstance().displayImage(
							mapxx.get("photo").toString(), iv_title,
							new SimpleImageLoadingListener() {

							});
					tv_linename.setText(mapxx.get("name").toString());
					
					// Route type "1" lists three fares (adult, student and senior) in one label.
					if("1".equals(mapxx.get("codeid").toString())){
						tv_price.setText("成人：￥" + mapxx.get("ocprice")+"   学生：￥" + mapxx.get("oxprice")+ "   老人：￥" + mapxx.get("olprice"));
						tv_aprice.setText("");
						tv_aprice.setVisibility(View.VISIBLE);
					}else{
						tv_price.setText("￥" + mapxx.get("ocprice"));
						// A non-empty cprice is shown as the main price, with ocprice struck
						// through in small text; ocprice 100 and cprice 80 give "￥80" beside a
						// crossed-out "￥100".
						if(mapxx.get("cprice")!=null&&!"".equals(mapxx.get("cprice"))){
							tv_aprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 中划线
							tv_aprice.setTextSize(10);
							tv_aprice.setText("￥"+mapxx.get("ocprice"));
							tv_price.setText("￥"+mapxx.get("cprice"));
							tv_aprice.setVisibility(View.VISIBLE);
						}else{
							tv_aprice.setText("");
							tv_aprice.setVisibility(View.VISIBLE);
						}
					}
					// Sections are added in a fixed order, each only when its field is non-null
					// and non-empty after toString.
					List<Map<String, String>> data = new ArrayList<Map<String, String>>();
				

					Map<String, String> j = new HashMap<String, String>();
					if (mapxx.get("schedule") != null && !"".equals(mapxx.get("schedule").toString())) {
						j.put("name", "行程安排");
						j.put("info", mapxx.get("schedule").toString());
						data.add(j);
					}
					if (mapxx.get("guide") != null && !"".equals(mapxx.get("guide").toString())) {
						Map<String, String> j01 = new HashMap<String, String>();
						j01.put("name", "目的指南");
						j01.put("info", mapxx.get("guide").toString());
						data.add(j01);
					}
					if (mapxx.get("minclude") != null && !"".equals(mapxx.get("minclude").toString())) {
						Map<String, String> j02 = new HashMap<String, String>();
						j02.put("name", "费用包括");
						j02.put("info", mapxx.get("minclude").toString());
						data.add(j02);
					}
					if (mapxx.get("yhxx") != null && !"".equals(mapxx.get("yhxx").toString())) {
						Map<String, String> j0123 = new HashMap<String, String>();
						j0123.put("name", "门票优惠");
						j0123.put("info", mapxx.get("yhxx").toString());
						data.add(j0123);
					}
					// The departure-position entry appears when either its text or its image is
					// present; a missing one becomes "", and the image link goes under "url".
					if ((mapxx.get("sposition") != null && !"".equals(mapxx.get("sposition").toString())) || (mapxx.get("simg") != null && !"".equals(mapxx.get("simg").toString()))) {
						Map<String, String> j03 = new HashMap<String, String>();
						j03.put("name", "发车位置");
						j03.put("info", mapxx.get("sposition") == null ? "" : mapxx.get("sposition").toString());
						j03.put("url", mapxx.get("simg") == null ? "" : mapxx.get("simg").toString());
						data.add(j03);
					}
					if (mapxx.get("remind") != null && !"".equals(mapxx.get("remind").toString())) {
						Map<String, String> j04 = new HashMap<String, String>();
						j04.put("name", "特别提醒");
						j04.put("info", mapxx.get("remind").toString());
						data.add(j04);
					}
					if (mapxx.get("binfo") != null && !"".equals(mapxx.get("binfo").toString())) {
						Map<String, String> j05 = new HashMap<String, String>();
						j05.put("name", "预订须知");
						j05.put("info", mapxx.get("binfo").toString());
						data.add(j05);
					}
					// A red background marks the order button once departure dates exist.
					if (mapxx != null &&mapxx.get("tq_infos") != null&& mapxx.get("tq_infos") instanceof Map) {
						bt_order.setBackgroundResource(R.drawable.shape_red);
					}
					tourinfoadpter = new LeiInfoAdapter(LeiInfoActivity.this,data);
					lv_info.setAdapter(tourinfoadpter);
					
				}
			}
		});

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 2 is ignored; only 30, the calendar, is handled, and a null data intent means no
		// date was picked.
		if (requestCode == 2)
			return;
		else if (requestCode == 30) {

			if (data == null)
				return;
			dateaa = data.getStringExtra("date");
			// Storing the date in mapxx is what carries it to LeiIOActivity through the "map"
			// extra.
			mapxx.put("date", dateaa);
			// The label updates through the handler after 100 ms rather than directly here.
			handler.sendEmptyMessageDelayed(1, 100);

		}

	}

	/**
	 * Runs on the main thread's looper; message 1 copies dateaa into tv_date, the text the order
	 * button checks for "-".
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				tv_date.setText(dateaa);

				break;

			default:
				break;
			}
		}
	};
	/**
	 * Follow state is refreshed on every resume, so coming back from LoginActivity re-queries with
	 * the new user's credentials.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		checkfollow();
	}
}
