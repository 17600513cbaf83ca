/*
 * Searches custom bus routes between a start and an end the user types, optionally at a chosen
 * departure time, and lets the user register interest in a route with a phone number. onCreate
 * binds the views, may prefill the fields from the launching intent and search at once, and then
 * intview attaches every listener. getdata builds a sorted parameter map and sends an asynchronous
 * GET. Its reply either fills the list through MyLvAdapter or shows the no-result panel. The reply
 * rows are kept in listmaps, which the item click handler reads by position. submitdata sends the
 * same start and end plus the stime saved by the last search, so it relies on getdata having run
 * first.
 */
package com.dalmevo.bjbus.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.business.linebus.professionline.GjcxqActivity;
import com.dalmevo.bjbus.home.MarkerActivitys;
import com.dalmevo.bjbus.util.HttpUtil;
import com.dalmevo.bjbus.util.Type;
import com.dalmevo.bjbus.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.widget.time.WheelMain;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SearchnewActivity extends Activity {
	private Button bt_cx;
	private ImageView jiantou, iv_dw, leftButton;
	private LinearLayout ll_noresult;
	private ListView lv_result;
	private Button bt_kt;
	private TextView tv_startstation, tv_endstation, et_zd, et_dqwz,
			tv_title, tv_stime, tv_etime, time;
	/**
	 * Rows of the last search reply. getdata replaces this list as a whole, and the click handler
	 * reads it by position, so it must stay the same list the adapter shows.
	 */
	private List<Map<String, String>> listmaps = new ArrayList<Map<String, String>>();
	private Context context;
	/**
	 * Phone number sent by submitdata. It is loaded from shared preferences or typed into the
	 * dialog, and this class never writes it back to preferences.
	 */
	private String v_utel;
	private WheelMain wheelMain;
	private MyLvAdapter adapter;
	private ProgressDialog Pdialog;
	/**
	 * Departure text captured by getdata from the time view and sent by submitdata as v_time. It
	 * stays null until a search runs or the intent supplies a time.
	 */
	private String stime;

	@Override
	@SuppressLint("ResourceAsColor")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_view_new);
		context = this;
		time = (TextView) findViewById(R.id.time);
		et_dqwz = (TextView) findViewById(R.id.et_dqwz);
		et_zd = (TextView) findViewById(R.id.et_zd);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_dw = (ImageView) findViewById(R.id.iv_dw);
		jiantou = (ImageView) findViewById(R.id.jiantou);
		leftButton = (ImageView) findViewById(R.id.leftButton);
		bt_cx = (Button) findViewById(R.id.bt_cx);
		lv_result = (ListView) findViewById(R.id.lv_result);
		ll_noresult = (LinearLayout) findViewById(R.id.ll_noresult);
		bt_kt = (Button) findViewById(R.id.bt_kt);
		tv_startstation = (TextView) findViewById(R.id.tv_startstation);
		tv_endstation = (TextView) findViewById(R.id.tv_endstation);
		tv_stime = (TextView) findViewById(R.id.tv_starttime);
		tv_etime = (TextView) findViewById(R.id.tv_endtime);
		leftButton.setVisibility(View.VISIBLE);
		tv_title.setText("定制公交");
		// The launching intent must carry extras, because getExtras() is dereferenced directly.
		// Type ykxl prefills the form and searches immediately; any other type leaves the form
		// empty.
		if ("ykxl".equals(getIntent().getExtras().getString("type"))) {
			et_dqwz.setText(getIntent().getExtras().getString("et_dqwz"));
			et_zd.setText(getIntent().getExtras().getString("et_zd"));
			// The time view is overwritten only by a non-empty value; otherwise it keeps whatever
			// text the layout gives it.
			if (getIntent().getExtras().getString("time") != null
					&& !"".equals(getIntent().getExtras().getString("time"))) {
				stime = getIntent().getExtras().getString("time");
				time.setText(stime);
			}
			// getdata runs before intview, but its reply arrives asynchronously, so the listeners
			// are attached before any result is shown.
			getdata();
		}
		intview();

	}

	private void intview() {
		lv_result.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes listmaps directly. This holds because the adapter was built
				// over that same list in getdata.
				Map<String, String> map = listmaps.get(position);
				// Type "2" opens MarkerActivitys with the row id, type "1" opens GjcxqActivity
				// with bid and name, and any other value does nothing.
				if ("2".equals(map.get("type"))) {
					Intent intent = new Intent(context, MarkerActivitys.class);
					intent.putExtra("type", "ykxl");
					intent.putExtra("id", map.get("id"));
					startActivity(intent);
				} else if ("1".equals(map.get("type"))) {

					Intent intent = new Intent(context, GjcxqActivity.class);
					intent.putExtra("bid", map.get("id"));
					intent.putExtra("name", map.get("name"));
					startActivity(intent);

				} else if ("".equals(map.get("type"))) {

				}
			}
		});
		jiantou.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both texts are read before either is written, so the start and end fields swap
				// without losing one value.
				String dqwz = et_dqwz.getText().toString();
				String zd = et_zd.getText().toString();
				et_dqwz.setText(zd);
				et_zd.setText(dqwz);
			}
		});
		iv_dw.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Puts the placeholder text into the start field. getdata and submitdata later
				// replace that text with the stored coordinates.
				et_dqwz.setText("我的位置");
				et_dqwz.setEnabled(false);
				et_dqwz.setEnabled(true);
			}
		});
		et_dqwz.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping a field that holds the placeholder clears it for typing; any other text
				// is kept.
				if ("我的位置".equals(et_dqwz.getText().toString())) {
					et_dqwz.setText("");
				}
			}
		});
		et_zd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if ("我的位置".equals(et_zd.getText().toString())) {
					et_zd.setText("");
				}
			}
		});
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bt_cx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields must be non-empty before any request is sent; otherwise only a toast
				// is shown.
				if (et_zd.getText().toString() == null
						|| "".equals(et_zd.getText().toString())
						|| et_dqwz.getText().toString() == null
						|| "".equals(et_dqwz.getText().toString())) {
					Toast.makeText(context, "站点信息不全", Toast.LENGTH_LONG)
							.show();
				} else {

					if ("我的位置".equals(et_zd.getText().toString())
							|| "我的位置"
									.equals(et_dqwz.getText().toString())) {
						// If either field holds the placeholder, a known location is required.
						// Only geoLat is checked for null.
						if (Type.geoLat == null) {
							Toast.makeText(context, "无法获得坐标请输入您的位置",
									Toast.LENGTH_LONG).show();
						} else {
							getdata();
						}
					} else {
						getdata();
					}
				}

			}
		});
		bt_kt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				v_utel = Utils.getSharedPreferences(context).getString(
						"v_utel", "");
				// The phone prompt appears only when no number is stored; a stored number skips
				// straight to submitdata.
				if ("".endsWith(v_utel) || v_utel == null) {
					// 输入
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setTitle("请输入手机号");
					View view = getLayoutInflater().inflate(
							R.layout.email_add_address, null);
					final EditText name = (EditText) view
							.findViewById(R.id.name);

					builder.setView(view);
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// The trimmed entry must be exactly 11 characters; digits are
									// not checked. A 10- or 12-character entry gets the error
									// toast and nothing is sent.
									if (name.getText().toString().trim() == null
											|| "".equals(name.getText()
													.toString().trim())
											|| name.getText().toString().trim()
													.length() != 11) {
										Toast.makeText(context, "手机号码不正确",
												Toast.LENGTH_LONG).show();
									} else {
										v_utel = name.getText().toString()
												.trim();
										submitdata();
									}

								}
							});
					builder.setNegativeButton("取消", null);
					builder.show();

				} else {
					submitdata();
				}
			}
		});
		time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				View timepickerview = LayoutInflater.from(context).inflate(
						R.layout.selecttime, null);
				// A fresh picker layout is inflated on every tap. Only the confirm button copies
				// wheelMain.getTime() into the time view, which getdata later reads.
				wheelMain = new WheelMain(timepickerview, context);
				wheelMain.indate();
				new AlertDialog.Builder(context).setTitle("选择时间")
						.setView(timepickerview)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								time.setText(wheelMain.getTime());
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {}
						}).show();
			}
		});

	}

	@SuppressLint("SimpleDateFormat")
	public void getdata() {
		// The dialog can be cancelled by the user and is dismissed in both the success and the
		// failure callback.
		Pdialog = ProgressDialog.show(context, "请稍等", "数据加载中");
		Pdialog.setCancelable(true);
		final String qd = et_dqwz.getText().toString().trim();
		final String zd = et_zd.getText().toString().trim();
		// TreeMap iterates keys in ascending order, so the parameters reach Utils.getUrl in that
		// order whatever order they are put in.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("v_act", "v_transfer");
		map.put("v_mid", "10001");
		String times = time.getText().toString();
		// Saved here so that submitdata sends the same time as this search.
		stime = times;
		Calendar c = Calendar.getInstance();
		// An empty time sends no v_time. Text that does not match yyyy-MM-dd HH:mm is still sent,
		// but the parse error is swallowed and the calendar keeps the current time.
		if (times != null && !"".equals(times)) {
			map.put("v_time", times);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				Date date = sdf.parse(times);
				c.setTime(date);
			} catch (Exception e) {
			}
		}
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		// The same hour and minute are written to both the start and end labels of the no-result
		// panel. With no time chosen, both show the current time.
		String time = Utils.TowZero(hour) + ":" + Utils.TowZero(minute);
		tv_stime.setText(time);
		tv_etime.setText(time);
		// The placeholder becomes longitude first, then latitude, joined by a comma. A typed name
		// is sent as typed.
		if ("我的位置".equals(qd)) {
			map.put("v_start", Type.geoLng + "," + Type.geoLat);
		} else {
			map.put("v_start", qd);
		}
		if ("我的位置".equals(zd)) {
			map.put("v_end", Type.geoLng + "," + Type.geoLat);
		} else {
			map.put("v_end", zd);
		}
		map.put("v_type", "0");
		String urlString = "http://custom-transit.example/api/Interface.php?" + Utils.getUrl(map);
		HttpUtil.getClient().get(urlString, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				// The dialog is dismissed before parsing, so it is already closed if the reply
				// fails to parse.
				Pdialog.dismiss();
				Map<String, Object> mapall = JSON.parseObject(content,new TypeReference<Map<String, Object>>() {});
				// A reply without v_data yields null here, which the next check treats the same as
				// an empty list.
				listmaps = (List<Map<String, String>>) mapall.get("v_data");
				if (listmaps != null && listmaps.size() > 0) {
					ll_noresult.setVisibility(View.GONE);
					lv_result.setVisibility(View.VISIBLE);
					// A new adapter is built over the new list each time, keeping the list view in
					// step with listmaps.
					adapter = new MyLvAdapter(listmaps, context);
					lv_result.setAdapter(adapter);
				} else {
					// When there are no rows, the panel echoes the start and end the user searched
					// for.
					tv_startstation.setText(et_dqwz.getText().toString().trim());
					tv_endstation.setText(et_zd.getText().toString().trim());
					ll_noresult.setVisibility(View.VISIBLE);
					lv_result.setVisibility(View.GONE);
				}
			}
			// On failure the previous results, if any, stay on screen; only the dialog closes and
			// a toast appears.
			public void onFailure(int errorNo, String strMsg) {
				Pdialog.dismiss();
				Toast.makeText(context, "网络不给力啊", Toast.LENGTH_LONG).show();
			}
		});

	}

	/**
	 * Uses the same start and end conversion as getdata, adds stime and v_utel, and shows no
	 * progress dialog. Only status "00" gives feedback; any other status is silent.
	 */
	public void submitdata() {
		final String qd = et_dqwz.getText().toString().trim();
		final String zd = et_zd.getText().toString().trim();
		Map<String, String> map = new TreeMap<String, String>();
		map.put("v_act", "v_pflow");
		map.put("v_mid", "10001");
		map.put("v_time", stime);
		if ("我的位置".equals(qd)) {
			map.put("v_start", Type.geoLng + "," + Type.geoLat);
		} else {
			map.put("v_start", qd);
		}
		if ("我的位置".equals(zd)) {
			map.put("v_end", Type.geoLng + "," + Type.geoLat);
		} else {
			map.put("v_end", zd);
		}
		map.put("v_tel", v_utel);
		String urlString = "http://custom-transit.example/api/Interface.php?" + Utils.getUrl(map);
		HttpUtil.getClient().get(urlString, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Map<String, Object> mapall = JSON.parseObject(content,new TypeReference<Map<String, Object>>() {});
				// The status is compared as a string, so a numeric 0 in the reply would not match
				// "00".
				if ("00".equals(mapall.get("v_status"))) {
					Toast.makeText(context, "提交成功", Toast.LENGTH_LONG).show();
				}
			}

			public void onFailure(int errorNo, String strMsg) {
				Toast.makeText(context, "获取坐标失败", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Shows one row per reply map. getItem and getItemId both return the position, not the row
	 * map.
	 */
	class MyLvAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, String>> listmap;

		@Override
		public int getCount() {
			return listmap.size();
		}

		public MyLvAdapter(List<Map<String, String>> listmap, Context context) {
			this.context = context;
			this.listmap = listmap;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int index, View view, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row view gets its holder stored as a tag; a recycled view reuses that holder
			// and skips the findViewById calls.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.search_item_new, null);
				holder = new ViewHolder();
				holder.tv_lineto = (TextView) view
						.findViewById(R.id.tv_lineto);
				holder.tv_linefrom = (TextView) view
						.findViewById(R.id.tv_linefrom);
				holder.tv_xlh = (TextView) view.findViewById(R.id.tv_xlh);
				holder.imageViewicyd = (TextView) view
						.findViewById(R.id.imageViewicyd);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Each row must contain sstation, estation and linfo, because their values are
			// dereferenced. These fields are rendered as HTML, so markup from the server shows as
			// formatting.
			holder.tv_linefrom.setText(Html.fromHtml(listmap.get(index)
					.get("sstation").toString()));
			holder.tv_lineto.setText(Html.fromHtml(listmap.get(index)
					.get("estation").toString()));
			holder.tv_xlh.setText("("
					+ Html.fromHtml(listmap.get(index).get("linfo").toString())
					+ ")");
			// The price is shown as received, prefixed with the currency sign and not formatted.
			holder.imageViewicyd.setText("￥" + listmap.get(index).get("price"));
			return view;
		}

		private class ViewHolder {
			TextView tv_linefrom, tv_lineto, tv_xlh, imageViewicyd;
		}
	}

}
