/*
 * Binds each refund record to a row with the line name, reason, date range and an inner list of
 * people, and wires the row's refund button to the v_swrqr request. Each record's "info" entry
 * feeds a RefundAdaptertwo for that row's inner ListView. When the request returns "00", the
 * button posts message 10 to the handler from RefundActivity, which reloads the list and replaces
 * this adapter. pDialog and mmpi are fields shared by all rows, overwritten on every bind and
 * every click.
 */
package com.dalmevo.bjbus.business.tour;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.util.HttpUtil;
import com.dalmevo.bjbus.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RefundAdapter extends BaseAdapter{
	private Context context = null;
	private List<Map<String,Object>> list;
	private ProgressDialog pDialog;
	private Map<String,Object> mmpi;
	private Handler handler;
	/**
	 * The list is kept by reference, so getCount and getView read the caller's list directly.
	 */
	public RefundAdapter(List<Map<String,Object>> list, Context context,Handler handler) {
		this.list = list;
		this.context = context;
		this.handler = handler;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled row keeps its holder views, so every text, the inner adapter and the button
	 * listener are set again here to replace the previous record's values.
	 */
	public View getView(final int index, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if(view==null){
			view = LayoutInflater.from(context).inflate(R.layout.refundadapter, null);
			viewHolder=new ViewHolder();
			viewHolder.tv_linename=(TextView)view.findViewById(R.id.tv_linename);viewHolder.tv_becase=(TextView)view.findViewById(R.id.tv_becase);viewHolder.tv_date=(TextView)view.findViewById(R.id.tv_date);
			viewHolder.lv_peple=(ListView)view.findViewById(R.id.lv_peple);
			viewHolder.bt_refund=(Button)view.findViewById(R.id.bt_refund);
			view.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) view.getTag();
		}
		mmpi = list.get(index);
		// the row this button belongs to, not the last row bound
		final Map<String,Object> item = mmpi;
		// A new inner adapter is built on every bind, so each scroll back to a row rebuilds its
		// people list.
		List<Map<String,String>>listmaps = (List<Map<String, String>>) mmpi.get("info");
		RefundAdaptertwo rerundadaptertwo = new RefundAdaptertwo(listmaps, context);
		viewHolder.lv_peple.setAdapter(rerundadaptertwo);
		// toString requires "name" and "tkly" to be present in the record.
		viewHolder.tv_linename.setText(mmpi.get("name").toString());
		// Shown as start~end; a missing date prints as "null", because string concatenation turns
		// a null object into that text.
		viewHolder.tv_date.setText(mmpi.get("sdate")+"~"+mmpi.get("edate"));
		viewHolder.tv_becase.setText(mmpi.get("tkly").toString());
		viewHolder.bt_refund.setOnClickListener(new View.OnClickListener() {
			public void  onClick(View v) {
				//申请退款
				Map<String,String>map = new TreeMap<String, String>();
				map.put("v_act", "v_swrqr");
				map.put("v_mid", "10001");
				// The id and oid come from the captured record of the clicked row.
				map.put("v_pid", item.get("id").toString());
				// The user id is read from preferences at click time, not when the row was bound.
				map.put("v_uid", Utils.getSharedPreferences(context).getString("v_uid", ""));
				map.put("v_oid", item.get("oid").toString());
				String url = "http://tour.example/api/Interface.php?"+Utils.getUrl(map);
				pDialog = ProgressDialog.show(context, "请稍后", "申请提交中");
				pDialog.setCancelable(true);
				HttpUtil.getClient().get(url, new AsyncHttpResponseHandler() {
					public void onSuccess(String content) {
						pDialog.dismiss();
						 Map<String, Object> mpi = JSON.parseObject(content, new TypeReference<Map<String,Object>>() {});
						 if("00".equals(mpi.get("v_status"))){
							 Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
							 // An uptime of 10 ms is already past, so the message is handled as
							 // soon as the main looper reaches it, and RefundActivity then calls
							 // getInfo.
							 handler.sendEmptyMessageAtTime(10, 10);
						 }
					}
					//断网处理
					public void onFailure(Throwable arg0) {
						// On failure the list stays on screen and the user may press the button
						// again.
						pDialog.dismiss();
						Toast.makeText(context, "连接超时", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		return view;
	}
	private class ViewHolder{
		private TextView tv_linename;
		private TextView tv_date;
		private TextView tv_becase;
		private ListView lv_peple;
		private Button bt_refund;
	}
}
