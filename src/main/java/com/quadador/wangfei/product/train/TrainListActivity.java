/*
 * Fetches a list of train entries from the server, shows them in a two-layout list, and opens a
 * detail screen for a tapped row. onCreate wires the back button, the timetable button and the row
 * tap, then getLine sends the request behind a cancelable progress dialog. On a "00" status the
 * response's v_data list becomes listMap and is wrapped in GroupAdapter. The tap listener and the
 * adapter read that same list, so a row position picks the same entry in both.
 */
package com.quadador.wangfei.product.train;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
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
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 一级列表
 */
public class TrainListActivity extends Activity {
	private GroupAdapter groupdapter;
	private ListView line_list;
	private ImageButton leftButton;
	private TextView listtitle;
	private Button bt_hcsk;
	/**
	 * Null until getLine's success callback runs; rows, and so taps that read it, exist only after
	 * that callback sets the adapter on this same list.
	 */
	private List<Map<String, String>> listMap;
	/**
	 * Shown by getLine and dismissed by whichever callback runs.
	 */
	private ProgressDialog pDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.train_lines);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		listtitle = (TextView) findViewById(R.id.listtitle);
		listtitle.setText(R.string.hcbs);
		line_list = (ListView) findViewById(R.id.line_list);
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		bt_hcsk=(Button) findViewById(R.id.bt_hcsk);
		bt_hcsk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TrainListActivity.this, TrainTableActivity.class));
			}
		});
		// The request starts before the tap listener is set; that is harmless because the listener
		// reads listMap only when a row exists.
		getLine();
		line_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					Intent i = new Intent(TrainListActivity.this,
							TrainTwoInfoActivity.class);
					// The position indexes listMap directly because GroupAdapter is built on that
					// same list and the ListView has no header rows.
					i.putExtra("id", listMap.get(position).get("id"));
					startActivity(i);
			}

		});
	}
	public void getLine() {
		// TreeMap keeps keys sorted, so CommonUtil.getUrl receives the parameters in key order:
		// v_act, v_mid, v_type.
		Map<String,String> zmap = new TreeMap<String,String>();
		zmap.put("v_act", "v_trainlist");
		zmap.put("v_mid", "10001");
		zmap.put("v_type", "1");
		String url = CommonUtil.iterserver + "?"
				+ CommonUtil.getUrl(zmap);
		pDialog = ProgressDialog.show(
				TrainListActivity.this, "请稍后", "数据加载中");
		// Cancelling only closes the dialog; nothing here stops the request, and its callback
		// still calls dismiss.
		pDialog.setCancelable(true);
		HttpUtils.getClient()
				.url(url)
				.onExecute(new StringCallBack() {
					@Override
					public void onFailed(Throwable throwable) {
						// Failure closes the dialog and shows a toast built from the exception
						// message by HttpUtils.getErrMsgStr.
						pDialog.dismiss();
						HttpUtils.showToast(
								TrainListActivity.this, HttpUtils
										.getErrMsgStr(throwable
												.getMessage()));
					}

					@Override
					public void onSucceed(String arg0) {
						pDialog.dismiss();
						TypeReference<Map<String,Object>> type_value = new TypeReference<Map<String,Object>>(){};
						Map<String,Object> getvalue = JSON.parseObject(arg0, type_value);
						// Any other status leaves the list without an adapter and shows no
						// message.
						if ("00".equals(getvalue
								.get("v_status"))) {
							listMap = new ArrayList<Map<String, String>>();
							// The cast is unchecked, so getView reads each value through
							// toString() rather than relying on the declared String type.
							listMap = (List<Map<String, String>>) getvalue.get("v_data");
							groupdapter = new GroupAdapter(
									listMap,
									TrainListActivity.this);
							line_list.setAdapter(groupdapter);
						}
					}
				});
	}
	/**
	 * getItem and getItemId both return the position itself, so any code that uses the adapter
	 * indexes listmap by position.
	 */
	class GroupAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, String>> listmap;
		public GroupAdapter(
			List<Map<String, String>> list, Context context) {
			this.context = context;
			this.listmap=list;
		}
		public int getCount() {
			return listmap.size();
		}
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		@Override
		public int getViewTypeCount() {
			// Two view types give type-"2" rows and all other rows separate recycle pools, so a
			// convertView always has the layout that matches its row.
			return 2;
		}
		@Override
		public int getItemViewType(int position) {
			// For example, type "2" maps to 1 (train_dynamic), while "1", any other value or a
			// missing type maps to 0 (train_item).
			return "2".equals(listmap.get(position).get("type")) ? 1 : 0;
		}
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled convertView comes from a row of the same type (getItemViewType).
			if(listmap.get(position).get("type")!=null&&"1".equals(listmap.get(position).get("type"))){
				if (convertView == null) {
					convertView = (View) LayoutInflater.from(context)
							.inflate(R.layout.train_item, null);
					holder = new ViewHolder();
					holder.tv_trainname = (TextView) convertView
							.findViewById(R.id.tv_trainname);
					holder.tv_price = (TextView) convertView
							.findViewById(R.id.tv_price);
					holder.tv_aprice = (TextView) convertView
							.findViewById(R.id.tv_aprice);
					holder.tv_station = (TextView) convertView
							.findViewById(R.id.tv_station);
					holder.tv_starttime = (TextView) convertView
							.findViewById(R.id.tv_starttime);
					holder.tv_yyrq = (TextView) convertView
							.findViewById(R.id.tv_yyrq);
					holder.tv_yhxx = (TextView) convertView
							.findViewById(R.id.tv_yhxx);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// "station" holds comma-separated names; for example "A,B,C" gives "途径站点： A →  B →
				// C", because each name gets a leading space and every name but the last gets " →
				// " after it.
				String[] ss=listmap.get(position).get("station")
						.toString().split(",");
				String a = "途径站点：";
				for(int i = 0 ; i<ss.length;i++){
					if(i<ss.length-1){
						a+=" "+ss[i]+" → ";
					}else{
						a+=" "+ss[i];
					}
				}
				holder.tv_station
						.setText(a);
				// A missing or empty "yhxx" hides the view.
				if(listmap.get(position).get("yhxx")!=null&&!"".equals(listmap.get(position).get("yhxx").toString())){
					holder.tv_yhxx.setText(listmap.get(position).get("yhxx").toString());
					holder.tv_yhxx.setVisibility(View.VISIBLE);
				}else{
					holder.tv_yhxx.setText("");
					holder.tv_yhxx.setVisibility(View.GONE);
				}
			}
			// Type-"2" rows inflate train_dynamic, look up no station view, and set "yhxx" without
			// the empty check used for type "1".
			if (listmap.get(position).get("type")!=null&&"2".equals(listmap.get(position).get("type"))) {
				if (convertView == null) {
					convertView = (View) LayoutInflater.from(context)
							.inflate(R.layout.train_dynamic, null);
					holder = new ViewHolder();
					holder.tv_trainname = (TextView) convertView
							.findViewById(R.id.tv_trainname);
					holder.tv_price = (TextView) convertView
							.findViewById(R.id.tv_price);
					holder.tv_aprice = (TextView) convertView
							.findViewById(R.id.tv_aprice);
					holder.tv_starttime = (TextView) convertView
							.findViewById(R.id.tv_starttime);
					holder.tv_yyrq = (TextView) convertView
							.findViewById(R.id.tv_yyrq);
					holder.tv_yhxx = (TextView) convertView
							.findViewById(R.id.tv_yhxx);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.tv_yhxx.setText(listmap.get(position).get("yhxx").toString());
			}
			// The fields below are shared by both row types; "name", "price", "yytime" and
			// "operdate" must be present because toString() is called on each.
			holder.tv_trainname.setText(listmap.get(position).get("name").toString());
			holder.tv_price.setText("￥"+listmap.get(position).get("price").toString());
			holder.tv_starttime.setText("营业时间："+listmap.get(position).get("yytime").toString());
			// An empty "operdate" hides tv_yyrq.
			if(!"".equals(listmap.get(position).get("operdate").toString())){
				holder.tv_yyrq.setText("运营日期："+listmap.get(position).get("operdate").toString());
				holder.tv_yyrq.setVisibility(View.VISIBLE);
			}else{
				holder.tv_yyrq.setVisibility(View.GONE);
			}
			// A missing or empty "oprice" clears the text but keeps the view visible, so the row
			// keeps that view's space.
			if(listmap.get(position).get("oprice")==null||"".equals(listmap.get(position).get("oprice"))){
				holder.tv_aprice.setText("");
				holder.tv_aprice.setVisibility(View.VISIBLE);
			}else{
				// 原价显示为删除线
				holder.tv_aprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				holder.tv_aprice.setTextSize(10);
				holder.tv_aprice.setText("￥"+listmap.get(position).get("oprice"));
				holder.tv_aprice.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		/**
		 * Cached on each row through setTag, so a recycled row reuses its views without calling
		 * findViewById again.
		 */
		private class ViewHolder {
			TextView tv_trainname;
			TextView tv_price;
			TextView tv_aprice;
			TextView tv_station;
			TextView tv_starttime;
			TextView tv_yyrq;
			TextView tv_yhxx;
		}
	}
}
