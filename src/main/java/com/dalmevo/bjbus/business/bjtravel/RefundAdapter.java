/*
 * Binds refund entries to rows. Each row shows the line name, the sdate~edate range and the tkly
 * text, and binds the entry's nested info list to a RefundAdaptertwo. The row button sends a
 * v_swrqr request with that entry's id and oid plus the stored v_uid. On status "00" it shows a
 * toast and sends message 10 through handler to the owning activity, which triggers a reload.
 */
package com.dalmevo.bjbus.business.bjtravel;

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

public class RefundAdapter extends BaseAdapter {
	/**
	 * Holds only the item of the most recent getView call; every bind overwrites it.
	 */
	private Map<String,Object> mmpi;
	private Context context = null;
	private List<Map<String, Object>> list;
	/**
	 * One dialog field is shared by all rows, so each click replaces the reference with its own
	 * dialog.
	 */
	private ProgressDialog pDialog;
	private Handler handler;

	public RefundAdapter(List<Map<String,Object>> list,Context cxt, Handler handler) {
		this.list = list;
		this.context = cxt;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int index, View view, ViewGroup parent) {

		// The holder is either created with a fresh row or taken from the tag of a recycled one.
		ViewHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.refundadapter,null);
			holder = new ViewHolder();
			holder.tv_linename = (TextView) view.findViewById(R.id.tv_linename);
			holder.tv_becase = (TextView) view.findViewById(R.id.tv_becase);
			holder.tv_date=(TextView) view.findViewById(R.id.tv_date);
			holder.lv_peple = (ListView) view.findViewById(R.id.lv_peple);
			holder.bt_refund = (Button) view.findViewById(R.id.bt_refund);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		mmpi = list.get(index);
		// The nested ListView gets a new RefundAdaptertwo on every bind, built over this entry's
		// info rows.
		List<Map<String, String>> listmaps = (List<Map<String, String>>) mmpi.get("info");
		RefundAdaptertwo rerundadaptertwo = new RefundAdaptertwo(listmaps,context);
		holder.lv_peple.setAdapter(rerundadaptertwo);
		// name and tkly go through toString, so an entry missing either key throws. sdate and
		// edate are concatenated instead, so a missing one shows as "null".
		holder.tv_linename.setText(mmpi.get("name").toString());
		holder.tv_date.setText(mmpi.get("sdate")+"~"+mmpi.get("edate"));
		holder.tv_becase.setText(mmpi.get("tkly").toString());
		holder.bt_refund.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reads the entry again at click time rather than using mmpi, which by then holds
				// whichever row was bound last.
				Map<String, Object> item = list.get(index);
				Map<String, String> map = new TreeMap<String, String>();
				map.put("v_act", "v_swrqr");
				map.put("v_mid", "10001");
				map.put("v_pid",item.get("id").toString());
				map.put("v_uid",Utils.getSharedPreferences(context).getString("v_uid",""));
				map.put("v_oid",item.get("oid").toString());
				String url = "http://service.example/api/Interface.php?" + Utils.getUrl(map);
				pDialog = ProgressDialog.show(context, "请稍后", "申请提交中");
				pDialog.setCancelable(true);
				HttpUtil.getClient().get(url, new AsyncHttpResponseHandler (){
					  @Override
					  public void onSuccess(String content) {
						  pDialog.dismiss();
			                Map<String, Object> object = JSON.parseObject(content,new TypeReference<Map<String, Object>>(){});
			                if("00".equals(object.get("v_status"))){
			                	Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
			                	// An uptime of 10 ms is already in the past, so the message is
			                	// delivered right away.
			                	handler.sendEmptyMessageAtTime(10, 10);
			                 }
					  }
					  @Override
					  public void onFailure(Throwable error) {
						  pDialog.dismiss();
						  Toast.makeText(context, "连接超时", Toast.LENGTH_SHORT).show();
					  }
			  });
			}
				 
		});

		return view;
	}

}
