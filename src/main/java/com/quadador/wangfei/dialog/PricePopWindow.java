/*
 * Shows a bottom-anchored window that quotes a fare for the trip described by the "almap" intent
 * extra, lets the user pick a coupon, and returns the choice to the caller. onCreate fills the
 * trip summary from the map, then calls querprice("0") for a quote without a coupon and showRebate
 * to load the coupon list into the DropDownView. When the coupon list arrives, showRebate quotes
 * again with the selected code and registers a callback so each later selection re-quotes. Booking
 * returns result 101 to the caller, while cancel or an outside touch only finishes.
 */
package com.quadador.wangfei.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;
import com.quadador.wangfei.view.DropDownView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PricePopWindow extends Activity {
	/**
	 * Trip fields supplied by the caller: id, status, swhere, ewhere, egps, stime, snum, type and
	 * duds.
	 */
	private Map<String, String> dMap;
	// 定义控件
	private TextView tv_where, tv_time, tv_num, tv_type, tv_tips, tv_duds, tv_price_tips, tv_price, tv_prime;
	private LinearLayout lin_main;
	private ImageView iv_bottom;
	private String rst = "0";
	/**
	 * Coupon selector; its getCode value is sent as v_rst when quoting and is returned as "check"
	 * on booking.
	 */
	private DropDownView drop_down;
	private Spinner spinner;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.wheel_price);
		/* 设置窗口宽高 */
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
		getWindow().setGravity(Gravity.BOTTOM);
		/* 允许在dialog以外的区域点击 */
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		/* 接收窗口外的触摸事件 */
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		dMap = (HashMap<String, String>) getIntent().getSerializableExtra("almap");
		findViewById(R.id.tv_book).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.putExtra("bool", "1");
				// The caller gets result code 101 with "bool" = "1", "type" = the type quoted and
				// "check" = the chosen coupon code, where "0" means no coupon.
				intent.putExtra("type", dMap.get("type"));
				intent.putExtra("check", drop_down.getCode() + "");
				Log.e("wf", drop_down.getCode() + "");
				PricePopWindow.this.setResult(101, intent);
				PricePopWindow.this.finish();
			}
		});
		findViewById(R.id.tv_ocancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PricePopWindow.this.finish();
			}
		});
		tv_where = findViewById(R.id.tv_where);
		tv_time = findViewById(R.id.tv_time);
		tv_num = findViewById(R.id.tv_num);
		tv_price = findViewById(R.id.tv_price);
		tv_prime = findViewById(R.id.tv_prime);
		tv_type = findViewById(R.id.tv_type);
		tv_tips = findViewById(R.id.tv_tips);
		tv_duds = findViewById(R.id.tv_duds);
		tv_price_tips = findViewById(R.id.tv_price_tips);
		iv_bottom = findViewById(R.id.iv_bottom);
		// A status of "0" shows the route as swhere to ewhere, and any other value shows it
		// reversed.
		if ("0".equals(dMap.get("status"))) {
			tv_where.setText(dMap.get("swhere") + "→" + dMap.get("ewhere"));
		} else {
			tv_where.setText(dMap.get("ewhere") + "→" + dMap.get("swhere"));
		}
		tv_time.setText("出发时间：" + dMap.get("stime"));
		tv_num.setText("预约座位：" + dMap.get("snum") + "座");
		if ("1".equals(dMap.get("type"))) {
			tv_type.setText("乘车方式：合乘");
		} else {
			tv_type.setText("乘车方式：包车");
		}
		// An empty or "0" luggage count shows none; any other value is shown as a number of
		// pieces.
		if ("".equals(dMap.get("duds")) || "0".equals(dMap.get("duds"))) {
			tv_duds.setText("超限行李：无");
		} else {
			tv_duds.setText("超限行李：" + dMap.get("duds") + "件");
		}
		drop_down = findViewById(R.id.drop_down);
		lin_main = findViewById(R.id.lin_main);
		// The first quote passes "0", meaning no coupon; showRebate asks for another quote once
		// coupons are loaded.
		querprice("0");
		showRebate();
	}

	/**
	 * Asks the server for a quote for this trip with coupon code rst, the parameter here rather
	 * than the field. On status "00" it fills the price area; otherwise it toasts v_scontent. If
	 * the stored uid or tel is empty, it opens LoginActivity with type "finish" and sends no
	 * request.
	 */
	public void querprice(String rst) {
		String uid = (String) BjbusApplication.getUsermap().get("v_uid");
		String tel = (String) BjbusApplication.getUsermap().get("v_tel");
		if ("".equals(uid) || "".equals(tel)) {
			Intent intent;
			intent = new Intent(this, LoginActivity.class);
			intent.putExtra("type", "finish");
			startActivity(intent);
		} else {
			// The TreeMap hands the parameters to CommonUtil.getUrl sorted by key.
			Map<String, String> pMap = new TreeMap<>();
			pMap.put("v_act", "v_dynamicorder");
			pMap.put("v_mid", "10001");
			pMap.put("v_uid", uid);
			pMap.put("v_tel", tel);
			pMap.put("v_id", dMap.get("id"));
			pMap.put("v_stime", dMap.get("stime"));
			// The quote's start place and start GPS are taken from the trip's ewhere and egps.
			pMap.put("v_swhere", dMap.get("ewhere"));
			pMap.put("v_sgps", dMap.get("egps"));
			pMap.put("v_snum", dMap.get("snum"));
			pMap.put("v_type", dMap.get("type"));
			pMap.put("v_duds", dMap.get("duds"));
			pMap.put("v_rst", rst);
			pMap.put("v_status", "4");
			String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(pMap);
			StringCallBack call = new StringCallBack() {
				@Override
				public void onFailed(Throwable e) {
					HttpUtils.showToast(PricePopWindow.this, HttpUtils.getErrMsgStr(e.getMessage()));
				}

				@Override
				public void onSucceed(String json) {
					Map<String, Object> map = JSON.parseObject(json, new TypeReference<Map<String, Object>>() {
					});
					// "00" marks success; v_data then carries price, prime, pricetips, hiddentips
					// and ihave.
					if ("00".equals(map.get("v_status"))) {
						Map<String, Object> dmap = (Map<String, Object>) map.get("v_data");
						lin_main.setVisibility(LinearLayout.VISIBLE);
						tv_price.setText("支付金额：" + (String) dmap.get("price"));
						// prime is drawn struck through and in a smaller size beside the amount to
						// pay.
						tv_prime.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
						tv_prime.setTextSize(10);
						tv_prime.setText((CharSequence) dmap.get("prime"));
						tv_tips.setText((CharSequence) dmap.get("pricetips"));
						tv_price_tips.setText((CharSequence) dmap.get("hiddentips"));
						// Tapping the price area toggles the hidden tips. The arrow shows
						// from_bottom when the tips are shown and from_right when they are hidden.
						// Each successful quote sets this listener again.
						lin_main.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								if (tv_price_tips.getVisibility() == TextView.GONE) {
									iv_bottom.setImageDrawable(getResources().getDrawable(R.drawable.from_bottom));
									tv_price_tips.setVisibility(TextView.VISIBLE);
								} else {
									iv_bottom.setImageDrawable(getResources().getDrawable(R.drawable.from_right));
									tv_price_tips.setVisibility(TextView.GONE);
								}
							}
						});
						// The coupon selector is visible only when ihave is "1".
						if ("1".equals(dmap.get("ihave"))) {
							drop_down.setVisibility(drop_down.VISIBLE);
						} else {
							drop_down.setVisibility(drop_down.GONE);
						}
					} else {
						ToastUtils.makeText(PricePopWindow.this, map.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
					}
				}
			};
			HttpUtils.getClient().url(url)
					.onExecute(call);
		}
	}

	/**
	 * Loads the user's coupons and turns them into code/value entries for the drop-down. On a
	 * non-"00" status or a failure, nothing is changed.
	 */
	public void showRebate() {
		// 获取登录信息
		String uid = (String) BjbusApplication.getUsermap().get("v_uid");
		String tel = (String) BjbusApplication.getUsermap().get("v_tel");
		Map<String, String> pMap = new TreeMap<>();
		pMap.put("v_act", "v_rebatelist");
		pMap.put("v_mid", "10001");
		pMap.put("v_uid", uid);
		pMap.put("v_tel", tel);
		pMap.put("v_status", "2");
		pMap.put("v_type", "8");
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(pMap);
		StringCallBack call = new StringCallBack() {

			@Override
			public void onSucceed(String response) {
				Map<String, Object> map = JSON.parseObject(response, new TypeReference<Map<String, Object>>() {
				});
				if ("00".equals(map.get("v_status"))) {
					List<Map<String, Object>> list = (List) map.get("v_data");
					LinkedList<Map<String, String>> result = new LinkedList<>();
					// An empty list yields a single entry with code "0" telling the user no
					// coupons are available.
					if (list.size() == 0) {
						Map<String, String> objectMap = new HashMap<>();
						objectMap.put("code", "0");
						objectMap.put("value", "暂无优惠券");
						result.add(objectMap);
					} else {
						Map<String, String> objectMap = new HashMap<>();
						// Each coupon becomes its id plus its text and validity range. A trailing
						// "0" entry is then added for using no coupon, so two coupons give three
						// entries: the first id, the second id, and "0".
						for (int i = 0; i < list.size(); i++) {
							objectMap = new HashMap<>();
							objectMap.put("code", list.get(i).get("id").toString());
							objectMap.put("value", list.get(i).get("yhxx").toString()
									+ "(" + list.get(i).get("start_time").toString()+ "~"+ list.get(i).get("end_time").toString() + ")");
							result.add(objectMap);
						}
						objectMap = new HashMap<>();
						objectMap.put("code", "0");
						objectMap.put("value", "不使用优惠券");
						result.add(objectMap);
					}
					drop_down.setmData(result);
					// Each later selection in the drop-down re-quotes the price with the newly
					// chosen code.
					drop_down.setOnDataListener(new DropDownView.EditWindow() {
						@Override
						public void SaveData() {
							querprice(drop_down.getCode());
						}
					});
					// Quotes again right away with the code the drop-down reports after its data
					// is set.
					querprice(drop_down.getCode());
				}
			}

			@Override
			public void onFailed(Throwable e) {

			}
		};
		HttpUtils.getClient().url(url).onExecute(call);

	}

	/* 拦截触屏事件 */
	@Override
	public boolean onTouchEvent(MotionEvent paramMotionEvent) {
		// 4 is MotionEvent.ACTION_OUTSIDE, reported because FLAG_WATCH_OUTSIDE_TOUCH is set.
		// Finishing here sets no result, so the caller never receives result 101 this way.
		if (4 == paramMotionEvent.getAction()) {
			/* 点击窗口外，关闭窗口 */
			finish();
			return true;
		}
		return super.onTouchEvent(paramMotionEvent);
	}
}
