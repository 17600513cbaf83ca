/*
 * Binds each passenger map to a swipeable row: the front shows the passenger's fields and a hidden
 * part holds edit and delete buttons. The status string passed in by PassengerLActivity picks the
 * behaviour. Any value other than "-1" makes a row tap return the passenger to the calling
 * activity. "-1" wires up the edit and delete buttons instead. A delete calls the server and, on
 * success, drops the row from listmap and refreshes the list.
 */
package com.quadador.wangfei.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.NumberUtil;
import com.quadador.wangfei.view.SwipeItemLayout;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PassengerLAdapter extends BaseAdapter
{

	private Context mContext = null;
	/**
	 * Received from the caller at construction and replaced after a successful delete; getCount()
	 * and getView() read it directly, so it must not be null.
	 */
	private List<Map<String, Object>> listmap;
	private String status;

	public PassengerLAdapter(Context mContext, List<Map<String, Object>> listmap, String status)
	{
		this.mContext = mContext;
		this.listmap = listmap;
		this.status = status;
	}

	@Override
	public int getCount()
	{

		return listmap.size();
	}

	/**
	 * Wrapper that lets the delete callback inside getView trigger a refresh.
	 */
	public void DataSetChanged()
	{
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		// Row ids are just positions, so they shift when a row is deleted.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// New rows join two inflated layouts in one SwipeItemLayout; the holder is stored on that
		// wrapper so recycled rows skip inflation and view lookups.
		if (convertView == null)
		{
			holder = new ViewHolder();
			View itemview = LayoutInflater.from(mContext).inflate(R.layout.passenger_item, null);
			View delview = LayoutInflater.from(mContext).inflate(R.layout.passenger_del, null);
			holder.btck = (Button) delview.findViewById(R.id.btck);

			holder.edck = (Button) delview.findViewById(R.id.edck);

			holder.ckname = (TextView) itemview.findViewById(R.id.ckname);
			holder.cktel = (TextView) itemview.findViewById(R.id.cktel);
			holder.ckno = (TextView) itemview.findViewById(R.id.ckno);
			convertView = new SwipeItemLayout(itemview, delview, null, null);
			convertView.setTag(holder);

		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		final Map<String, Object> map = listmap.get(position);
		// Each key read here must be present, since toString() on a missing value throws; the
		// phone number is masked by NumberUtil.phoneHidden before display.
		holder.ckno.setText(map.get("v_pic").toString());
		holder.ckname.setText(map.get("v_pname").toString());
		holder.cktel.setText(NumberUtil.phoneHidden(map.get("v_ptel").toString()));
		
		// Listeners are reattached on every bind because the captured position changes when views
		// are recycled. status is fixed for the adapter's life, so a recycled row never keeps a
		// listener from the other mode.
		if (!"-1".equals(status))
		{
			convertView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Returns the chosen passenger's name, phone and v_pic, with status echoed as
					// "index", under result code 20, then closes the list; mContext must be an
					// Activity for these casts.
					Intent intent = new Intent();
					Map<String, Object> obj = listmap.get(position);
					intent.putExtra("index", status);
					intent.putExtra("v_pname", obj.get("v_pname").toString());
					intent.putExtra("v_ptel", obj.get("v_ptel").toString());
					intent.putExtra("v_pic", obj.get("v_pic").toString());
					((Activity) mContext).setResult(20, intent);
					((Activity) mContext).finish();
				}
			});
		} else
		{
			holder.edck.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(mContext, PassengerEActivity.class);
					intent.putExtra("map", (Serializable) listmap.get(position));
					mContext.startActivity(intent);
				}
			});

			holder.btck.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					String uid = (String) BjbusApplication.getUsermap().get("v_uid");
					String tel = (String) BjbusApplication.getUsermap().get("v_tel");
					// Login state is read again at click time, so a sign-out after the list loaded
					// sends the user to login instead of deleting.
					if("".equals(uid) || "".equals(tel))
					{
						Intent intent = new Intent(mContext, LoginActivity.class);
						intent.putExtra("type", "finish");
						mContext.startActivity(intent);
					}
					else
					{
						Map<String, String> c_args = new TreeMap<String, String>();
						c_args.put("v_act","v_ecpeople");
						c_args.put("v_mid","10001");
						c_args.put("v_uid",uid);
						c_args.put("v_tel",tel);
						// v_pid tells the server which passenger to act on; v_type is fixed to "2"
						// for this action.
						c_args.put("v_pid",listmap.get(position).get("v_pid").toString());
						c_args.put("v_type","2");
						String st = CommonUtil.iterserver + "?" + CommonUtil.getUrl(c_args);

						HttpUtils.getClient().url(st).onExecute(new StringCallBack() {
							@Override
							public void onFailed(Throwable error) {
								HttpUtils.showToast(mContext, HttpUtils.getErrMsgStr(error.getMessage()));
							}

							@Override
							public void onSucceed(String response) {
								Map<String, Object> result = JSON.parseObject(response, new TypeReference<Map<String, Object>>() {});
								if ("00".equals(result.get("v_status"))){
									// The list returned by removelist replaces listmap before the
									// refresh. getCount() and the rebinds then see the shorter
									// list, and every remaining row gets its new position.
									listmap = CommonUtil.removelist(listmap, position);
									DataSetChanged();
								}
							}
						});
					}
				}
			});
		}

		return convertView;
	}

	class ViewHolder
	{
		Button edck;
		Button btck;

		TextView ckname; // 乘车人名称
		TextView cktel; // 乘车人手机号
		TextView ckno; // 身份证号
	}
}
