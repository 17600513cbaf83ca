/*
 * Shows the details of one line, looked up by the "bid" extra, and keeps its station list updated
 * with live bus positions. On start, query() fetches the line record and fills the text views. It
 * also builds a TimelineAdapter over the station list and, when the record has a uuid, creates a
 * runnable that calls time_line() every 10 seconds. time_line() passes the returned bus list to
 * the adapter, which marks stations and redraws. onResume and onStop start and stop that runnable
 * through the shared handler and stopped flag. checkfollow(), follow() and changeFollow() share
 * followstatus to show and toggle the follow state.
 */
package com.quadador.wangfei.product.direct;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.quadador.wangfei.view.InnerListview;
import com.quadador.wangfei.view.pop.InfoRightPopWindow;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DirectInfoActivity extends Activity {

	private Button bt_order;
	private ImageButton leftButton;
	private TextView tv_linename;
	private TextView tv_shop_hours;
	private TextView tv_iprice;
	private TextView tv_plan_gotime;
	private TextView tv_original_cost;
	private TextView tv_xxbz;
	private InnerListview listview;
	/**
	 * Line id read from the "bid" extra; it is sent as v_id by query(), checkfollow() and
	 * follow().
	 */
	private String id = "";
	private String status="";
	private TextView tv_follow;
	private Button details;
	private RelativeLayout rl_olny;
	private RelativeLayout rl_more;
	/**
	 * Holds the v_state value that the next follow() sends, not the state shown on screen;
	 * changeFollow() flips it between 1 and 2 each time it runs.
	 */
	private int followstatus = 1;
	private String uuid;
	private TimelineAdapter timelineAdapter;
	private List<Map<String, Object>> listmap;
	private List<Map<String, Object>> timemap;
	private TextView tv_title;
	/**
	 * One-based station number sent as v_seq; query() resets it to "1" and a row tap sets it to
	 * position + 1.
	 */
	private String stationindex;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.direct_info);
		// Assumes the starting intent always carries extras, with the line id under "bid".
		Bundle b = getIntent().getExtras();
		id = b.getString("bid");
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		details = (Button) findViewById(R.id.bt_details);
		tv_title = (TextView) findViewById(R.id.tv_title);
		bt_order = (Button) findViewById(R.id.bt_order);
		tv_linename = (TextView) findViewById(R.id.tv_linename);
		tv_shop_hours = (TextView) findViewById(R.id.tv_shop_hours);
		tv_iprice = (TextView) findViewById(R.id.tv_iprice);
		tv_plan_gotime = (TextView) findViewById(R.id.tv_plan_gotime);
		tv_original_cost = (TextView) findViewById(R.id.tv_original_cost);
		tv_xxbz = (TextView) findViewById(R.id.tv_xxbz);
		listview=(InnerListview)findViewById(R.id.cxlistview);
		tv_follow = (TextView) findViewById(R.id.tv_follow);
		rl_olny = (RelativeLayout) findViewById(R.id.rl_only);
		rl_more = (RelativeLayout) findViewById(R.id.rl_more);
		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		bt_order.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Reads mapinfo, which query() assigns once the line record has loaded; the button
				// only becomes visible in that same success path when issale is "1".
				Intent intent = new Intent(DirectInfoActivity.this,DirectlIOrderActivity.class);
				Map<String, Object> map = new HashMap<>();
				map.put("date", mapinfo.get("bsdate").toString());
				map.put("num", mapinfo.get("num").toString());
				map.put("bstate", mapinfo.get("bstate").toString());
				map.put("bid", mapinfo.get("id").toString());
				// A HashMap is Serializable, so the whole map travels as one extra named "map".
				intent.putExtra("map", (Serializable)map);
				startActivity(intent);
				
			}
		});
		details.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// mapinfo stays null until query() succeeds, so the popup cannot open before the
				// line record has loaded.
				if (mapinfo!=null) {
					rightmenu();
				}
			}
		});
		// Starts the asynchronous load; the views stay unfilled until its callback runs.
		query();
		tv_follow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				follow();

			}
		});

	}

	private Handler handler = new Handler();

	/**
	 * Created only in query()'s success path when a uuid exists; each run reposts itself, so one
	 * post keeps polling going until removed.
	 */
	private Runnable runnable;
	/**
	 * Lets query()'s callback avoid starting polling while the activity is stopped; onResume
	 * starts it later in that case.
	 */
	private boolean stopped;
	@Override
	protected void onStop() {
		super.onStop();
		stopped = true;
		// Removing the pending callback ends the self-reposting chain, so no arrival requests run
		// while the activity is stopped.
		handler.removeCallbacks(runnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		stopped = false;
		// Removing first ensures only one polling chain runs; without it, each resume would add
		// another chain that is already posted.
		handler.removeCallbacks(runnable);
		handler.post(runnable);
		checkfollow();
	}
	/**
	 * The v_data object of the line response; it supplies the text fields, the station list, the
	 * uuid and the order extras.
	 */
	private Map<String, Object> mapinfo;
	public void rightmenu() {
		Map<String, Object> map = new HashMap<>();
		map.put("id", id);
		map.put("type", "2");
		// Passes the whole line record plus the id and status to the popup, which is anchored
		// below the details button.
		map.put("map", mapinfo);
		map.put("status", status);
		InfoRightPopWindow infoRightPopWindow = new InfoRightPopWindow(
				DirectInfoActivity.this, map);
		infoRightPopWindow.showPopupWindow(details);
	}

	public void checkfollow() {
		// Both values must be non-empty strings for a server check; otherwise the user is treated
		// as not following.
		String userId = (String) BjbusApplication.getUsermap().get("v_uid");
		String userTEL = (String) BjbusApplication.getUsermap().get("v_tel");
		if (!"".equals(userId) && !"".equals(userTEL)) {
			// ====================================================
			// 收藏接口
			Map<String, String> parmas = new TreeMap<String, String>();
			parmas.put("v_act", "v_follow");
			parmas.put("v_mid", "10001");
			parmas.put("v_uid", userId);
			parmas.put("v_tel", userTEL);
			parmas.put("v_type", "2");
			parmas.put("v_id", id);
			// Sends fixed state 3 instead of followstatus, so this request asks for the current
			// state without changing it.
			parmas.put("v_state", "3");
			String url = CommonUtil.iterserver + "?"
					+ CommonUtil.getUrl(parmas);
			HttpUtils.getClient().url(url).onExecute(new StringCallBack() {

				@Override
				public void onFailed(Throwable e) {
					HttpUtils.showToast(DirectInfoActivity.this,
							HttpUtils.getErrMsgStr(e.getMessage()));
				}

				@Override
				public void onSucceed(String result) {
					Map<String, Object> map = JSON.parseObject(result,
							new TypeReference<Map<String, Object>>() {
							});
					Object v_status = map.get("v_status");
					// Status "00" gives followstatus 1, and changeFollow() then shows follow_btn
					// and stores 2. Any other status gives 2, and changeFollow() shows
					// un_follow_btn and stores 1. Either way, the next follow() sends the opposite
					// state.
					if ("00".equals(v_status)) {
						followstatus = 1;
					} else {
						followstatus = 2;
					}
					changeFollow();
				}
			});
		} else {
			// Without user data, this ends the same way as a non-"00" reply: un_follow_btn is
			// shown and followstatus becomes 1.
			followstatus = 2;
			changeFollow();

		}
	}

	public void follow() {
		String userId = (String) BjbusApplication.getUsermap().get("v_uid");
		String userTEL = (String) BjbusApplication.getUsermap().get("v_tel");
		if (!"".equals(userId) && !"".equals(userTEL)) {
			// ====================================================
			// 收藏接口
			Map<String, String> parmas = new TreeMap<String, String>();
			parmas.put("v_act", "v_follow");
			parmas.put("v_mid", "10001");
			parmas.put("v_uid", userId);
			parmas.put("v_tel", userTEL);
			parmas.put("v_type", "2");
			parmas.put("v_id", id);
			// Sends the stored toggle value, for example 2 right after a "00" check reply.
			parmas.put("v_state", followstatus + "");
			String url = CommonUtil.iterserver + "?"
					+ CommonUtil.getUrl(parmas);
			HttpUtils.getClient().url(url).onExecute(new StringCallBack() {

				@Override
				public void onFailed(Throwable e) {
					HttpUtils.showToast(DirectInfoActivity.this,
							HttpUtils.getErrMsgStr(e.getMessage()));
				}

				@Override
				public void onSucceed(String result) {
					Map<String, Object> map = JSON.parseObject(result,
							new TypeReference<Map<String, Object>>() {
							});
					Object v_status = map.get("v_status");
					// Only a "00" reply flips the label and the stored value; on failure the
					// server message is shown and the state is kept, so a retry sends the same
					// v_state.
					if ("00".equals(v_status)) {
						ToastUtils.makeText(DirectInfoActivity.this,
								map.get("v_scontent").toString(),
								Toast.LENGTH_SHORT).show();
						changeFollow();
					}else {
						ToastUtils.makeText(DirectInfoActivity.this,
								map.get("v_scontent").toString(),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			Intent intent = new Intent(DirectInfoActivity.this, LoginActivity.class);
			// Opens the login screen with type "finish" instead of sending a follow request.
			intent.putExtra("type", "finish");
			startActivity(intent);
		}
	}

	public void changeFollow() {
		// Each call swaps both the label and followstatus, so every call must match exactly one
		// state change on the server.
		if (followstatus == 1) {
			tv_follow.setText(R.string.follow_btn);
			followstatus = 2;
		} else {
			followstatus = 1;
			tv_follow.setText(R.string.un_follow_btn);
		}
		tv_follow.setVisibility(View.VISIBLE);
	}

	private void query(){

		Map<String, String> parmas = new TreeMap<String, String>();
		parmas.put("v_act", "v_zdinfo");
		parmas.put("v_mid", "10001");
		parmas.put("v_id", id);
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(parmas);
		// Percent-encodes any '|' that getUrl leaves in the query string; the other requests here
		// do not do this.
		url=url.replace("|", "%7c");
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			@Override
			public void onFailed(Throwable e) {
				HttpUtils.showToast(DirectInfoActivity.this,
						HttpUtils.getErrMsgStr(e.getMessage()));
			}

			@Override
			public void onSucceed(String result) {
				Map<String, Object> map = JSON.parseObject(result,
						new TypeReference<Map<String, Object>>() {
				});
				Object v_status = map.get("v_status");
				if ("00".equals(v_status)) {
					// The line record is kept for the order button and the popup, and its "site"
					// string becomes the station list the adapter shares.
					mapinfo = (Map<String, Object>) map.get("v_data");
					listmap = CommonUtil.data(mapinfo.get("site").toString());
					uuid=mapinfo.get("uuid").toString();
					// Each load starts arrival polling from the first station.
					stationindex="1";
					tv_linename.setText("("+mapinfo.get("sarea") + "—"
							+ mapinfo.get("earea") + ")");
					tv_shop_hours.setText("营业时间：" + mapinfo.get("stime")
							.toString());
					tv_iprice.setText("刷卡优惠票价：" + mapinfo.get("iprice")
							.toString());
					tv_plan_gotime.setText("计划走行时间：" + mapinfo.get("ttime")
							.toString());
					tv_original_cost.setText("票价：" + mapinfo.get("price")
							.toString());
					tv_title.setText(mapinfo.get("name").toString());
					String xlbz=mapinfo.get("xlbz").toString();
					if (!"".equals(xlbz)) {
						tv_xxbz.setVisibility(View.VISIBLE);
						tv_xxbz.setText(xlbz);
					}
					// Only the value "1" reveals the order button; other values leave its
					// visibility unchanged.
					if ("1".equals(mapinfo.get("issale").toString())) {
						bt_order.setVisibility(View.VISIBLE);
					}
					// pricing 1 shows rl_olny and hides rl_more, pricing 2 does the reverse, and
					// any other value leaves both as they were.
					if ("1".equals(mapinfo.get("pricing").toString())) {
						rl_olny.setVisibility(View.VISIBLE);
						rl_more.setVisibility(View.GONE);
					}
					if ("2".equals(mapinfo.get("pricing").toString())) {
						rl_olny.setVisibility(View.GONE);
						rl_more.setVisibility(View.VISIBLE);
					}
					timelineAdapter=new TimelineAdapter(DirectInfoActivity.this, listmap);
					listview.setAdapter(timelineAdapter);
					// Without a uuid, arrival requests cannot be made, so row taps and polling are
					// not set up and the list shows only station names.
					if (uuid!=null&&!"".equals(uuid)) {
						listview.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
													View view, int position, long id) {
								// Converts the zero-based row to the server's one-based number, so
								// tapping the third row sends v_seq "3". It queries at once and
								// moves the start marker to that row.
								stationindex=""+(position+1);
								time_line();
								timelineAdapter.setIndex(position);
							}
						});
						runnable= new Runnable() {

							@Override
							public void run() {
								time_line();
								// Reposts itself, so time_line() runs about every 10 seconds until
								// onStop removes it.
								handler.postDelayed(this, 10000);
							}
						};
						// The first poll runs almost at once, 10 ms after the line data arrives,
						// and does not wait a full interval. While stopped, onResume starts it.
						if (!stopped) {
							handler.postDelayed(runnable, 10);
						}
					}
				}
			}
		});
	}
	/**
	 * Fetches arrival data for the line's uuid measured from stationindex, with v_num and v_all
	 * fixed at 1.
	 */
	public void time_line(){
		Map<String, String> parmas = new TreeMap<String, String>();
		parmas.put("v_act", "v_linearrivalinfo");
		parmas.put("v_mid", "10001");
		parmas.put("v_uuid", uuid);
		parmas.put("v_seq", stationindex);
		parmas.put("v_num", "1");
		parmas.put("v_all", "1");

		
		String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(parmas);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			
			@Override
			public void onSucceed(String result) {
				Map<String, Object> map = JSON.parseObject(result,
						new TypeReference<Map<String, Object>>() {
				});
				Object v_status = map.get("v_status");
				if ("00".equals(v_status)) {
					Map<String, Object> datamap = (Map<String, Object>) map.get("v_data");
					timemap =(List<Map<String, Object>>) datamap.get("v_bus_list_after");
					// A missing or empty v_bus_list_after leaves the previous markers on screen
					// and does not clear them.
					if (timemap!=null&&timemap.size()>0) {
						timelineAdapter.chenge(timemap);	
					}
				}
			}
			
			@Override
			public void onFailed(Throwable e) {
				HttpUtils.showToast(DirectInfoActivity.this,
						HttpUtils.getErrMsgStr(e.getMessage()));
			}
		});
	}

	/**
	 * Works on the same station maps as listmap, so chenge() writes its flags straight into those
	 * maps.
	 */
	class TimelineAdapter extends BaseAdapter {
		private List<Map<String, Object>> list;
		private LayoutInflater inflater;
		/**
		 * Row that shows the start marker; it is 0 until a row is tapped, so the first station is
		 * marked.
		 */
		private int startindex=0;
		public TimelineAdapter(Context context,
                               List<Map<String, Object>> list) {
			super();
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}
		/**
		 * Rebuilds the three marker flags from scratch on each call, so markers for buses that
		 * have moved do not persist.
		 */
		public void chenge(List<Map<String,Object>> timelist){
			for (int i = 0; i < list.size(); i++) {
				//当前所在站点
				list.get(i).put("cstation", "0");
				//下一站
				list.get(i).put("ostation", "0");
				//本站到达
				list.get(i).put("astation", "0");	
			}
			for (int i = 0; i < timelist.size(); i++) {
				Map<String,Object> map=timelist.get(i);
				//当前所在站点
				int wstation=Integer.parseInt(map.get("v_line_wstation_n").toString());
				String nstate=map.get("v_bus_semeter").toString();
			   // A v_bus_semeter of "0" means the bus is marked at the station itself (astation).
			   // For example, wstation 3 flags list element 2. Other values set cstation on that
			   // station and ostation on the station before it.
			   if ("0".equals(nstate)) {
				   list.get(wstation-1).put("astation", "1");
			   }else {
				   list.get(wstation-1).put("cstation", "1");
				   // The first station has no earlier station, so no ostation is set for wstation
				   // 1.
				   if (wstation > 1) {
					   list.get(wstation-2).put("ostation", "1");
				   }
			   }
			}
			this.notifyDataSetChanged();
		}
		@Override
		public Object getItem(int arg0) {
			return arg0;
		}
		/**
		 * Triggers a redraw so the start marker moves to the tapped row.
		 */
		public void setIndex(int index) {
			startindex = index;
			notifyDataSetChanged();
		}
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder holder;
			if (view == null) {
				inflater = LayoutInflater.from(arg2.getContext());
				view = inflater.inflate(R.layout.direct_infoadapter, null);
				holder = new ViewHolder();
				holder.station = (TextView) view.findViewById(R.id.station);
				holder.numcars = (TextView) view.findViewById(R.id.numcars);
				holder.iv_point = (ImageView) view.findViewById(R.id.iv_point);
				holder.iv_top = (ImageView) view.findViewById(R.id.iv_top);
				holder.iv_bottom = (ImageView) view.findViewById(R.id.iv_bottom);
				holder.startsite = (ImageView) view.findViewById(R.id.startsite);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
				String station = list.get(position).get("station").toString();
				holder.station.setText(station);
				// Hidden first because a recycled row may still show the marker from another
				// position.
				holder.startsite.setVisibility(View.INVISIBLE);
				if (startindex==position) {
					holder.startsite.setVisibility(View.VISIBLE);

				}
			// Expects every station map to hold astation, cstation, ostation and number values
			// that parse as integers; each flag chooses the point image or the visibility of one
			// bar.
			if (Integer.parseInt(list.get(position).get("astation").toString())==1) {
				holder.iv_point.setImageResource(R.drawable.arrivaing);
			}else {
				holder.iv_point.setImageResource(R.drawable.luxiandian);
			}
			if (Integer.parseInt(list.get(position).get("cstation").toString())==1) {
				holder.iv_top.setVisibility(View.VISIBLE);
			}else {
				holder.iv_top.setVisibility(View.INVISIBLE);
			}
			if (Integer.parseInt(list.get(position).get("ostation").toString())==1) {
				holder.iv_bottom.setVisibility(View.VISIBLE);
			}else {
				holder.iv_bottom.setVisibility(View.INVISIBLE);
			}
			// The station's "number" value is shown only when it is above zero.
			int itemp= Integer.parseInt(list.get(position).get("number").toString());
			if (itemp>0) {
				holder.numcars.setVisibility(View.VISIBLE);
				holder.numcars.setText(itemp+"");
			}
			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
			public ImageView iv_point;
			public ImageView iv_bottom;
			public ImageView iv_top;
			public ImageView startsite;
			public TextView  numcars;
			public TextView station;
		}
	}
}
