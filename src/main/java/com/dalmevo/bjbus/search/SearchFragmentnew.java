/*
 * Runs a custom-bus route search. The user enters a start and an end station, or the "我的位置"
 * marker, which is replaced by the stored Type.geoLng/geoLat coordinates; can pick a time; and
 * taps search. getdata sends these fields as a GET query and either fills lv_result through
 * MyLvAdapter from the response's v_data list or shows the no-result panel, which repeats both
 * stations. From there the user can request a new line through submitdata, which sends the same
 * fields plus a phone number taken from shared preferences or from a dialog. listmaps is shared by
 * the response handler and the row click listener, so a tapped position always indexes the most
 * recently loaded results.
 */
package com.dalmevo.bjbus.search;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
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

@SuppressLint("SimpleDateFormat")
public class SearchFragmentnew extends Fragment {
	private WheelMain wheelMain;
	private Button bt_cx, bt_kt;
	private TextView tv_title, time, et_dqwz, et_zd, tv_stime, tv_etime,
			tv_startstation, tv_endstation;
	private ImageView iv_dw, jiantou;
	private LinearLayout ll_noresult;
	private ListView lv_result;
	private MyLvAdapter adapter;
	/**
	 * Starts empty and is replaced as a whole by each successful getdata response; it is the same
	 * list given to the adapter, so its positions match lv_result rows.
	 */
	private List<Map<String, String>> listmaps = new ArrayList<Map<String, String>>();
	/**
	 * Phone number sent as v_tel by submitdata; bt_kt either reads it from shared preferences or
	 * sets it from the dialog before calling submitdata.
	 */
	private String v_utel;
	/**
	 * Created by getdata and dismissed by either of its response callbacks.
	 */
	private ProgressDialog Pdialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_view_new, container,
				false);
		time = (TextView) view.findViewById(R.id.time);
		et_dqwz = (TextView) view.findViewById(R.id.et_dqwz);
		et_zd = (TextView) view.findViewById(R.id.et_zd);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_stime = (TextView) view.findViewById(R.id.tv_starttime);
		tv_etime = (TextView) view.findViewById(R.id.tv_endtime);
		iv_dw = (ImageView) view.findViewById(R.id.iv_dw);
		jiantou = (ImageView) view.findViewById(R.id.jiantou);
		bt_cx = (Button) view.findViewById(R.id.bt_cx);
		lv_result = (ListView) view.findViewById(R.id.lv_result);
		ll_noresult = (LinearLayout) view.findViewById(R.id.ll_noresult);
		bt_kt = (Button) view.findViewById(R.id.bt_kt);
		tv_startstation = (TextView) view.findViewById(R.id.tv_startstation);
		tv_endstation = (TextView) view.findViewById(R.id.tv_endstation);
		tv_title.setText("定制公交");
		// Must run after every findViewById above, because the listeners it registers use these
		// fields.
		intview();
		return view;
	}

	// 初始化监听
	private void intview() {
		lv_result.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// A row's "type" value picks the target screen: "2" opens MarkerActivitys with the
				// fixed type "ykxl" and the row id, "1" opens GjcxqActivity with the id as "bid"
				// plus the name, and any other value does nothing.
				Map<String, String> map = listmaps.get(position);
				if ("2".equals(map.get("type"))) {
					Intent intent = new Intent(getActivity(),
							MarkerActivitys.class);
					intent.putExtra("type", "ykxl");
					intent.putExtra("id", map.get("id"));
					startActivity(intent);
				} else if ("1".equals(map.get("type"))) {
					Intent intent = new Intent(getActivity(), GjcxqActivity.class);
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
				// Swaps the start and end station texts, so a marker in either field moves with
				// it.
				String fstation = et_dqwz.getText().toString();
				String zstation = et_zd.getText().toString();
				et_dqwz.setText(zstation);
				et_zd.setText(fstation);
			}
		});

		iv_dw.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the marker text is stored here; getdata and submitdata turn it into
				// "geoLng,geoLat" when they build the request.
				et_dqwz.setText("我的位置");
				et_dqwz.setEnabled(false);
				et_dqwz.setEnabled(true);
			}
		});

		et_dqwz.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Clears the marker when the field gains focus, so the user can type a station
					// name. The click listener below does the same when the field already has
					// focus.
					if ("我的位置".equals(et_dqwz.getText().toString())) {
						et_dqwz.setText("");
					}
				}
			}
		});

		et_dqwz.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("我的位置".equals(et_dqwz.getText().toString())) {
					et_dqwz.setText("");
				}
			}
		});

		et_zd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("我的位置".equals(et_zd.getText().toString())) {
					et_zd.setText("");
				}
			}
		});

		et_zd.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if ("我的位置".equals(et_zd.getText().toString())) {
						et_zd.setText("");
					}
				}
			}
		});
		/***
		 * 查询
		 */
		bt_cx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The destination is checked before the start, and both show the same toast. When
				// either field holds the marker, the request is blocked unless Type.geoLat is set;
				// only the latitude is checked.
				if (et_zd.getText().toString() == null
						|| "".equals(et_zd.getText().toString())) {
					Toast.makeText(getActivity(), "站点信息不全", Toast.LENGTH_SHORT)
							.show();
				} else if (et_dqwz.getText().toString() == null
						|| "".equals(et_dqwz.getText().toString())) {
					Toast.makeText(getActivity(), "站点信息不全", Toast.LENGTH_SHORT)
							.show();
				} else {
					if ("我的位置".equals(et_zd.getText().toString())
							|| "我的位置".equals(et_dqwz.getText().toString())) {
						if (Type.geoLat == null) {
							Toast.makeText(getActivity(), "无法获得坐标请输入您的位置",
									Toast.LENGTH_SHORT).show();
						} else {
							getdata();
						}
					} else {
						getdata();
					}

				}
			}
		});

		/***
		 * 申请开通
		 * */
		bt_kt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v_utel = Utils
						.getSharedPreferences(SearchFragmentnew.this.getActivity())
						.getString("v_utel", "");
				// An empty saved number leads to the phone dialog; otherwise submitdata runs at
				// once with the saved value.
				if ("".endsWith(v_utel) || v_utel == null) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							SearchFragmentnew.this.getActivity());
					dialog.setTitle("请输入手机号");
					// 加载自定义连接地址布局
					View view = SearchFragmentnew.this.getActivity()
							.getLayoutInflater()
							.inflate(R.layout.email_add_address, null);
					final EditText name = (EditText) view.findViewById(R.id.name);
					dialog.setView(view);

					dialog.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// The trimmed entry must be non-empty and exactly 11
									// characters long. Only the length is checked, so a
									// 10-character entry is rejected and any 11 characters pass.
									if (name.getText().toString().trim() == null
											|| "".equals(name.getText()
													.toString().trim())) {
										Toast.makeText(
												SearchFragmentnew.this.getActivity(),
												"手机号码不正确", Toast.LENGTH_SHORT)
												.show();
									} else if (name.getText().toString().trim()
											.length() != 11) {
										Toast.makeText(
												SearchFragmentnew.this.getActivity(),
												"手机号码不正确", Toast.LENGTH_SHORT)
												.show();
									} else {
										// The accepted number is only held in v_utel for this
										// fragment; nothing here writes it back to shared
										// preferences.
										v_utel = name.getText().toString().trim();
										submitdata();
									}
								}

							});

					dialog.setNegativeButton("取消", null);
					dialog.show();

				} else {
					submitdata();
				}

			}
		});

		// 时间选择按钮
		time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater.from(SearchFragmentnew.this
						.getActivity());
				View timepickerview = inflater.inflate(R.layout.selecttime, null);
				// A new WheelMain is built each time the picker opens, bound to the freshly
				// inflated selecttime view.
				wheelMain = new WheelMain(timepickerview,
						SearchFragmentnew.this.getActivity());
				wheelMain.indate();

				new AlertDialog.Builder(SearchFragmentnew.this.getActivity())
						.setTitle("选择时间")
						.setView(timepickerview)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The chosen text becomes the time field, which getdata
										// later tries to parse as "yyyy-MM-dd HH:mm" and
										// submitdata sends as it is.
										time.setText(wheelMain.getTime());
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.show();
			}
		});
	}

	/***
	 * 获取数据
	 **/

	public void getdata() {
		// 进度条
		Pdialog = ProgressDialog.show(getActivity(), "请稍等", "数据加载中");
		// A cancelable dialog lets the user dismiss it; the request keeps running and its callback
		// still calls dismiss.
		Pdialog.setCancelable(true);
		String startpot = et_dqwz.getText().toString().trim();
		String endpot = et_zd.getText().toString().trim();
		// TreeMap iterates keys in ascending order, so Utils.getUrl always receives v_act, v_end,
		// v_mid, v_start, v_time, v_type in that order.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("v_act", "v_transfer");
		map.put("v_mid", "10001");
		String times = time.getText().toString();
		// c defaults to the current moment. A time text that parses replaces it, while a parse
		// failure is swallowed and keeps the current time, even though the raw text is still sent
		// as v_time.
		Calendar c = Calendar.getInstance();
		if (!(times == null || "".equals(times))) {
			map.put("v_time", times);
			SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				Date date = s.parse(times);
				c.setTime(date);
			} catch (Exception e) {
			}
		}
		// The hour and minute go through Utils.TowZero and are joined with a colon. Both header
		// labels get the same value, for example the text for 8 and 5 when the chosen time is
		// 08:05.
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		String nows = Utils.TowZero(hour) + ":" + Utils.TowZero(minute);
		tv_stime.setText(nows);
		tv_etime.setText(nows);
		if ("我的位置".equals(startpot)) {
			// Coordinates are sent as longitude first, then latitude.
			map.put("v_start", Type.geoLng + "," + Type.geoLat);
		} else {
			map.put("v_start", startpot);
		}
		if ("我的位置".equals(endpot)) {
			map.put("v_end", Type.geoLng + "," + Type.geoLat);
		} else {
			map.put("v_end", endpot);
		}
		map.put("v_type", "0");
		String urlString = "http://dingzhi.transit.example/api/Interface.php?"
				+ Utils.getUrl(map);
		HttpUtil.getClient().get(urlString, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Pdialog.dismiss();
				Map<String, Object> mapall = JSON.parseObject(content,
						new TypeReference<Map<String, Object>>() {
						});
				// A missing v_data key gives null and takes the no-result branch. Either way this
				// assignment replaces the list that the row click listener reads.
				listmaps = (List<Map<String, String>>) mapall.get("v_data");
				if (listmaps != null && listmaps.size() > 0) {
					ll_noresult.setVisibility(View.GONE);
					lv_result.setVisibility(View.VISIBLE);
					adapter = new MyLvAdapter(listmaps,
							SearchFragmentnew.this.getActivity());
					lv_result.setAdapter(adapter);
				} else {
					// The no-result panel repeats the trimmed station texts as typed, including
					// the marker text if one is present.
					tv_startstation.setText(et_dqwz.getText().toString().trim());
					tv_endstation.setText(et_zd.getText().toString().trim());
					ll_noresult.setVisibility(View.VISIBLE);
					lv_result.setVisibility(View.GONE);
				}
			}

			// On failure the previous results and list visibility stay unchanged.
			public void onFailure(int errorNo, String strMsg) {
				Pdialog.dismiss();
				Toast.makeText(SearchFragmentnew.this.getActivity(), "网络不给力啊",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/***
	 * 提交开通设置
	 * 
	 */
	public void submitdata() {
		String startpot = et_dqwz.getText().toString().trim();
		String endpot = et_zd.getText().toString().trim();
		Map<String, String> map = new TreeMap<String, String>();
		map.put("v_act", "v_pflow");
		map.put("v_mid", "10001");
		String times = time.getText().toString();
		if (times == null || "".equals(times)) {
			// An empty time field becomes today's date only, as "yyyy-MM-dd" with no hour, whereas
			// getdata sends no v_time at all in that case.
			times = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		}
		map.put("v_time", times);
		if ("我的位置".equals(startpot)) {
			map.put("v_start", Type.geoLng + "," + Type.geoLat);
		} else {
			map.put("v_start", startpot);
		}
		if ("我的位置".equals(endpot)) {
			map.put("v_end", Type.geoLng + "," + Type.geoLat);
		} else {
			map.put("v_end", endpot);
		}
		map.put("v_tel", v_utel);
		String urlString = "http://dingzhi.transit.example/api/Interface.php?"
				+ Utils.getUrl(map);
		HttpUtil.getClient().get(urlString, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Map<String, Object> mapall = JSON.parseObject(content,
						new TypeReference<Map<String, Object>>() {
						});
				Object status = mapall.get("v_status");
				// Only the string "00" counts as success; any other status shows nothing.
				if ("00".equals(status)) {
					Toast.makeText(SearchFragmentnew.this.getActivity(), "提交成功",
							Toast.LENGTH_SHORT).show();
				}
			}

			public void onFailure(int errorNo, String strMsg) {
				Toast.makeText(SearchFragmentnew.this.getActivity(), "获取坐标失败",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Keeps the list reference it is given, with no copy; getCount and getView read it directly.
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
			// A recycled row already carries its ViewHolder in its tag, so inflating and view
			// lookups happen only for new rows.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.search_item_new, null);
				holder = new ViewHolder();
				holder.tv_lineto = (TextView) view.findViewById(R.id.tv_lineto);
				holder.tv_linefrom = (TextView) view
						.findViewById(R.id.tv_linefrom);
				holder.tv_xlh = (TextView) view.findViewById(R.id.tv_xlh);
				holder.imageViewicyd = (TextView) view
						.findViewById(R.id.imageViewicyd);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Each row map must contain sstation, estation and linfo, because toString is called
			// on each value. All three are rendered as HTML, and linfo is wrapped in parentheses.
			holder.tv_linefrom.setText(Html.fromHtml(listmap.get(index)
					.get("sstation").toString()));
			holder.tv_lineto.setText(Html.fromHtml(listmap.get(index)
					.get("estation").toString()));
			holder.tv_xlh
					.setText("("
							+ Html.fromHtml(listmap.get(index).get("linfo")
									.toString()) + ")");

			holder.imageViewicyd.setText("￥" + listmap.get(index).get("price"));
			return view;
		}

		/**
		 * Caches the four TextViews of a row so rebinding skips findViewById.
		 */
		private class ViewHolder {
			TextView tv_xlh;
			TextView tv_lineto;
			TextView tv_linefrom;
			TextView imageViewicyd;
		}
	}
}
