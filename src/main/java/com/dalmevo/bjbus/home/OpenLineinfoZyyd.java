/*
 * Shows the details of one opened bus line and offers only the booking paths that line allows.
 * onCreate labels the seat count from the "type" extra, hides every booking button, wires the
 * click handlers, then calls initData. initData fetches the line record into map_info and shows
 * buttons according to its single, is_week and limit_state flags. bt_ydsyr and the bt_tcyd package
 * dialog open CalendarSelect, while bt_zyyd calls yzh to price one ticket before opening
 * SubmitOrder. map_info is shared by every handler and is filled only after initData's request
 * succeeds.
 */
package com.dalmevo.bjbus.home;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
 * 开通线路详情界面
 */
public class OpenLineinfoZyyd extends BaseThemeActivity {
	private LinearLayout layout_wait = null;
	private LinearLayout ykxl_frame, jssc_frame, ly_ccsj;
	private TextView tv_sloop, tv_eloop, tv_businfo, tv_startime, tv_btravel,
			tv_bmoney, tv_syzw, tv_dgrs, tv_ktdate, tv_bus_startime,
			tv_bus_endtime, tv_sstop, tv_estop;
	private Button bt_ydsyr, bt_ydxzq, bt_zyyd, bt_ydyz, bt_tcyd;  
	/**
	 * map_xx maps each tail-number package key to the calendar string sent as bcalendar, and
	 * map_xxend maps the same keys to a sold-out note. Both start empty and are replaced only when
	 * limit_state is not "0".
	 */
	private Map<String, Object> map_info, map_infoyz, map_xx = new HashMap<String, Object>(),
			map_xxend = new HashMap<String, Object>();
	/**
	 * Package keys in dialog order. Index i here and index i of itme always name the same package,
	 * which the dialog's which index relies on.
	 */
	private List<String> listxxh = new ArrayList<String>();
	private ImageButton xlzx, zdsj;
	private ProgressDialog Pdialog, Pdialog1;
	private String[] itme;
	/**
	 * Calendar string of the package last picked in the bt_tcyd dialog.
	 */
	private String blance = "";
	/**
	 * Time in ms of the last accepted click on bt_zyyd or bt_ydsyr. Both buttons share it, so they
	 * throttle each other, and because it starts at 0 the first click always passes.
	 */
	private long lastClick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.openlineinfo_new);
		layout_wait = (LinearLayout) findViewById(R.id.layout_wait);
		ykxl_frame = (LinearLayout) findViewById(R.id.ykxl_frame);
		jssc_frame = (LinearLayout) findViewById(R.id.jssc_frame);
		ly_ccsj = (LinearLayout)findViewById(R.id.ly_ccsj);

		bt_ydsyr = (Button) findViewById(R.id.bt_ydsyr);
		bt_ydxzq = (Button) findViewById(R.id.bt_ydxzq);
		bt_zyyd  = (Button) findViewById(R.id.bt_zyyd);
		bt_ydyz  = (Button) findViewById(R.id.bt_ydyz);
		bt_tcyd  = (Button) findViewById(R.id.bt_tcyd);
		xlzx     = (ImageButton) findViewById(R.id.xlzx);
		zdsj     = (ImageButton) findViewById(R.id.zdsj);
		tv_sloop = (TextView) findViewById(R.id.tv_sloop);
		tv_eloop = (TextView) findViewById(R.id.tv_eloop);
		tv_businfo = (TextView) findViewById(R.id.tv_businfo);
		tv_bmoney = (TextView) findViewById(R.id.tv_bmoney);
		tv_btravel = (TextView) findViewById(R.id.tv_btravel);
		tv_startime = (TextView) findViewById(R.id.tv_startime);
		tv_ktdate = (TextView) findViewById(R.id.tv_ktdate);
		tv_syzw = (TextView) findViewById(R.id.tv_syzw);
		tv_dgrs = (TextView) findViewById(R.id.tv_dgrs);
		tv_sstop = (TextView) findViewById(R.id.tv_sstop);  
		tv_estop = (TextView) findViewById(R.id.tv_estop);
		tv_bus_startime = (TextView) findViewById(R.id.tv_bus_startime);
		tv_bus_endtime = (TextView) findViewById(R.id.tv_bus_endtime);

		// Only "ykxl" shows remaining seats. Any other value, including null, labels the count as
		// orders, because equals is called on the literal.
		String type = getIntent().getExtras().getString("type");
		if ("ykxl".equals(type)) {
			tv_syzw.setText("剩余座位：");
		} else {
			tv_syzw.setText("订购人数：");
		}
        //默认隐藏预订按钮，数据加载后按线路参数显示
		ly_ccsj.setVisibility(View.GONE);
		bt_ydyz.setVisibility(View.GONE);
		bt_ydxzq.setVisibility(View.GONE);
		bt_ydsyr.setVisibility(View.GONE);
		bt_zyyd.setVisibility(View.GONE); 
		bt_tcyd.setVisibility(View.GONE);
        
		bt_zyyd.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                // A tap at 5800 ms after one accepted at 5000 ms gives 800 <= 1000, so only the
                // toast appears.
                if (System.currentTimeMillis() - lastClick <= 1000) {
				Toast.makeText(context, "点击太频繁", Toast.LENGTH_SHORT).show();
			} else {
				yzh();
				// The timestamp is taken after yzh is called, so a second tap within a second
				// cannot start a second price request.
				lastClick = System.currentTimeMillis();
				}
			}
		});
		bt_ydsyr.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The intent reads map_info before the throttle check, so it is built even when
				// the click is then rejected.
				Intent intent = new Intent(OpenLineinfoZyyd.this,
						CalendarSelect.class);
				intent.putExtra("state", "ydsyr");
				intent.putExtra("bcalendar", map_info.get("bcalendar")
						.toString());
				intent.putExtra("bgoodsid", map_info.get("bgoodsId").toString());
				intent.putExtra("bscommunity", map_info.get("bscommunity")
						.toString());
				intent.putExtra("busname", map_info.get("bsloop") + "----"
						+ map_info.get("beloop") + "(发车时间: "
						+ map_info.get("bstime") + ")");
				if (System.currentTimeMillis() - lastClick <= 1000) {
					Toast.makeText(context, "点击太频繁", Toast.LENGTH_SHORT).show();
				} else {
					// The activity starts only when bgoodsId is present and non-empty, but
					// lastClick is updated either way.
					if (!"".equals(map_info.get("bgoodsId"))
							&& map_info.get("bgoodsId") != null) {
						startActivity(intent);
					}
					lastClick = System.currentTimeMillis();
				}
			}
		});

		bt_tcyd.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Labels are rebuilt on every click so they follow the latest map_xxend.
				itme=new String[listxxh.size()];
				for(int i=0;i<listxxh.size();i++){
					
					Object end=map_xxend.get(listxxh.get(i));
					String str=end==null?null:end.toString().trim();
					// A missing or blank sold-out note shows the bare key. Otherwise the label is
					// the key, eight spaces, the trimmed note and 已售罄.
					if(str!=null&&!"".equals(str)){
						itme[i]=listxxh.get(i)+"        "+str+"已售罄";
						
					}else{
						itme[i]=listxxh.get(i);
					}
				}
				AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle("套餐选项（限行尾号）").setItems(

				itme
						, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Sold-out packages are only labelled, not disabled, so picking
								// one still opens CalendarSelect with that package's calendar.
								blance = map_xx.get(listxxh.get(which))
										.toString();
								Intent intent = new Intent(context,
										CalendarSelect.class);
								intent.putExtra("state", "tcyd");
								intent.putExtra("bcalendar", blance);
								intent.putExtra("bgoodsid", map_info.get(
										"bgoodsId").toString());
								intent.putExtra("bscommunity", map_info.get(
										"bscommunity").toString());
								intent.putExtra("busname", map_info.get("bsloop")
										+ "----" + map_info.get("beloop")
										+ "(发车时间: " + map_info.get("bstime")
										+ ")");

								if (!"".equals(map_info.get("bgoodsId"))
										&& map_info.get("bgoodsId") != null) {
									startActivity(intent);
								}
							}
						}).create();
				alertDialog.show();

			}
		});
		xlzx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setTitle("信息提示")
				.setMessage("内容将耗费大量流量建议在WIFI环境下查看")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("继续查看", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {  
						dialog.dismiss();
						Intent intent = new Intent(context, FwggActivity.class);
						intent.putExtra("name", "xlzx");
						// map_info is still null if initData has not succeeded, and then the
						// dialog just closes.
						if (map_info == null) {
							return;
						}
						intent.putExtra("id", map_info.get("bgoodsId").toString());
						startActivity(intent);
					}
				}).create();
				alertDialog.show();
			}
		});
		zdsj.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setTitle("信息提示")
				.setMessage("内容将耗费大量流量建议在WIFI环境下查看")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("继续查看", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(context, FwggActivity.class);
						intent.putExtra("name", "zdsj");
						if (map_info == null) {
							return;
						}
						intent.putExtra("id", map_info.get("bgoodsId").toString());
						startActivity(intent);
					}
				}).create();
				alertDialog.show();
			}
		});
		initData();
	}

	public void initData() {
		Pdialog = ProgressDialog.show(context, "请稍等", "数据加载中");
		// Cancelling hides only the dialog; the request keeps running and onSuccess still fills
		// the screen.
		Pdialog.setCancelable(true);
		String mid = "10001";
		String btype = "0";
		String id = this.getIntent().getExtras().getString("id");
		
		// The v_signMsg value is the MD5 of the same three parameters in the same order, followed
		// by v_key. Any change to the query must be made in both strings.
		String urlString = "http://dingzhi.transit.example/MInterface/BGInfo.php?v_mid=" + mid
				+ "&v_bid=" + id + "&v_btype=" + btype + "&v_signMsg="
				+ CommonUtil.getMd5Str("v_mid=" + mid+ "&v_bid=" + id + "&v_btype=" + btype + "&v_key=SIGN_KEY_PLACEHOLDER");
		HttpUtil.getClient().get(urlString, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String arg0) {
				Pdialog.dismiss();
				Map<String, Object> map = JSON.parseObject(arg0,
						new TypeReference<Map<String, Object>>() {
						});
				// v_llist is the line record, and every later lookup in this class reads from it.
				map_info = (Map<String, Object>) map.get("v_llist");
				// The value is concatenated with "", so a missing limit_state becomes "null",
				// which is not "0", and counts as package booking.
				if(!"0".equals(map_info.get("limit_state")+"")){
				    map_xx = (Map<String, Object>) map_info.get("limit_day");
				    map_xxend = (Map<String, Object>) map_info.get("limit_day_ex"); 
					// Keys are taken from map_xx through Utils.maps, so bt_tcyd lists exactly the
					// packages that have calendars.
					listxxh = Utils.maps(map_xx);
				}
				
				tv_sloop.setText(map_info.get("bsloop").toString());
				tv_eloop.setText(map_info.get("beloop").toString());
				tv_businfo.setText(map_info.get("brief").toString());
				tv_startime.setText(map_info.get("bstime").toString());
				tv_btravel.setText(map_info.get("btravel") + "分钟");
				tv_bmoney.setText("￥" + map_info.get("bprice") + "元");
				tv_dgrs.setText(map_info.get("order_num").toString()); 
				tv_ktdate.setText(map_info.get("bkdate").toString());
				tv_bus_startime.setText(map_info.get("bus_start_date")
						.toString());
				tv_bus_endtime.setText(map_info.get("bus_end_date").toString());
				tv_sstop.setText(Html.fromHtml(
						map_info.get("bscommunity").toString()).toString());
				tv_estop.setText(Html.fromHtml(
						map_info.get("becommunity").toString()).toString());
				// A button appears only when its flag is anything other than "0". A missing flag,
				// read as "null", also shows it.
				if (!"0".equals(map_info.get("single") + "")) {
					bt_ydsyr.setVisibility(View.VISIBLE);
				}
				if (!"0".equals(map_info.get("is_week") + "")) {
					bt_zyyd.setVisibility(View.VISIBLE);
				}
				if (!"0".equals(map_info.get("limit_state") + "")){// 非0时按限行尾号套餐预订
					bt_tcyd.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				// A failed load closes the screen instead of leaving it empty.
				Pdialog.dismiss();
				Toast.makeText(context, "请求超时", Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * Asks the server to price one ticket (v_number 1) on map_info's bcalendar date, signed the
	 * same way as initData. It assumes map_info is already loaded, which holds because bt_zyyd is
	 * shown only after initData succeeds.
	 */
	public void yzh() {

		Pdialog1 = ProgressDialog.show(context, "请稍等", "数据提交中");
		Pdialog1.setCancelable(true);
		String id = this.getIntent().getExtras().getString("id");
		String mid = "10001";
		String num = "1";
		String urlString = "http://dingzhi.transit.example/MInterface/Oprice.php?v_mid="
				+ mid + "&v_bid=" + id + "&v_bdate=" + map_info.get("bcalendar")
				+ "&v_number=" + num + "&v_signMsg="
				+ CommonUtil.getMd5Str("v_mid=" + mid + "&v_bid=" + id + "&v_bdate="
						+ map_info.get("bcalendar") + "&v_number=" + num+ "&v_key=SIGN_KEY_PLACEHOLDER");
		HttpUtil.getClient().get(urlString, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Pdialog1.dismiss();
				map_infoyz = JSON.parseObject(content,
						new TypeReference<Map<String, Object>>() {
						});
				// Only status "00" continues. Any other or missing status is reported as sold out.
				if ("00".equals(map_infoyz.get("v_status"))) {
					Intent intent = new Intent(OpenLineinfoZyyd.this,
							SubmitOrder.class);
					intent.putExtra("state", "zyyd");
					// Date, line id and prices come from the pricing reply, while the boarding
					// stop and line name come from map_info.
					intent.putExtra("v_bdate", map_infoyz.get("v_bdate")
							.toString());
					intent.putExtra("bgoodsid", map_infoyz.get("v_bid")
							.toString());
					intent.putExtra("price", map_infoyz.get("price").toString());
					intent.putExtra("shop_price", map_infoyz.get("shop_price")
							.toString());
					intent.putExtra("shop_rate", map_infoyz.get("shop_rate")
							.toString());
					intent.putExtra("bscommunity", map_info.get("bscommunity")
							.toString());
					intent.putExtra("busname", map_info.get("bsloop") + "----"
							+ map_info.get("beloop") + "(发车时间: "
							+ map_info.get("bstime") + ")");
					startActivity(intent);
				} else {
					Toast.makeText(context, "班次座位已经售罄",
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(Throwable arg0) {
				// Unlike initData's failure, a failed price check keeps the screen open so the
				// user can retry.
				Toast.makeText(context, "连接超时", Toast.LENGTH_SHORT).show();
				Pdialog1.dismiss();
			}

			@Override
			public void onFinish() {
			}
		});
	}

	@Override
	public int setThemeType() {
		// Theme code returned to BaseThemeActivity.
		return 1;
	}

	@Override
	public String setTitle() {
		// Title text taken from the xlxq string resource.
		return getResources().getString(R.string.xlxq);
	}

}
