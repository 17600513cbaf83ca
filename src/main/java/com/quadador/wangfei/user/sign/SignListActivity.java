/*
 * Lists the current user's enrollments under the title "我的报名". onCreate reads the user id and
 * phone and either opens LoginActivity, when one is empty, or calls query. query requests action
 * v_mysign and, on a "00" status, binds the returned list of row maps to the ListView through
 * LineListAdapter. Tapping a row opens EnrollLineActivity for type "2" and SWInfoActivity for any
 * other type, passing the row's id. The adapter renders each row map into the sign_item layout and
 * reuses inflated views through a ViewHolder.
 */
package com.quadador.wangfei.user.sign;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.product.business.SWInfoActivity;
import com.quadador.wangfei.product.business.enroll.EnrollLineActivity;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SignListActivity extends Activity
{
	private ImageButton leftButton;
	private TextView tv_title;
	private String v_uid;
	private String v_tel;
	private LineListAdapter listadatper;
	private List<Map<String, Object>> listmap;
	private ListView listview;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 取消标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sign_list);
		//标题
		leftButton = (ImageButton)findViewById(R.id.leftButton);
		tv_title=(TextView)findViewById(R.id.tv_title);
        // 返回键
        leftButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
        	
        });
		tv_title.setText("我的报名");
		listview=(ListView)findViewById(R.id.lv_line);
		v_uid=(String) BjbusApplication.getUsermap().get("v_uid");
		v_tel=(String) BjbusApplication.getUsermap().get("v_tel");
		// query runs only when both id and phone are non-empty strings. Otherwise the login screen
		// opens and the list stays unfilled.
		if("".equals(v_uid)||"".equals(v_tel))
		{
			Intent intent = new Intent(this,LoginActivity.class);
			intent.putExtra("type", "finish");
			startActivity(intent);
		}else{
			query();
		}	

	}
	//报名线路
	public void query(){
		Map<String,Object> map = new TreeMap<String, Object>();// 定义部分参数
		map.put("v_act", "v_mysign");
		map.put("v_mid", "10001");
		map.put("v_uid",v_uid); 	
		map.put("v_tel",v_tel); 	
		String url=CommonUtil.iterserver+"?"+CommonUtil.getUrl(map);
		HttpUtils.getClient().url(url).onExecute(new StringCallBack()
		{
			@Override
			public void onSucceed(String jsonStr)
			{
				Map sMap = (Map<String, Object>) JSON.parseObject(jsonStr,
						new TypeReference<Map<String, Object>>()
				{
				});
				boolean isOk = "00".equals(sMap.get("v_status")) ? true : false;
				if (isOk)
				{
					// v_data must be a JSON array of objects. The same list object is stored here
					// and handed to the adapter, so click positions index exactly the rows the
					// adapter draws.
					listmap = (List<Map<String, Object>>)sMap.get("v_data");//线路信息
					listadatper= new LineListAdapter(SignListActivity.this,listmap);
					listview.setAdapter(listadatper);
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
												int position, long id)
						{
							// A row's type picks the destination: "2" opens EnrollLineActivity and
							// anything else opens SWInfoActivity. Both receive the row's id as the
							// "id" extra, and a row missing type or id throws on toString.
							if("2".equals(listmap.get(position).get("type").toString())){
								Intent intent = new Intent(SignListActivity.this, EnrollLineActivity.class);
								intent.putExtra("id", listmap.get(position).get("id").toString());
								startActivity(intent);
							}else{
								Intent intent = new Intent(SignListActivity.this, SWInfoActivity.class);
								intent.putExtra("id", listmap.get(position).get("id").toString());
								startActivity(intent);
							}

						}
					});
				}
				else{
					ToastUtils.makeText(SignListActivity.this, sMap.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
				}

			}
			@Override
			public void onFailed(Throwable throwable)
			{
				HttpUtils.showToast(SignListActivity.this,HttpUtils.getErrMsgStr(throwable.getMessage()));
			}
		});

	}
	/**
	 * listview适配器
	 */

	public class LineListAdapter extends BaseAdapter
	{
		private Context mContext;

		private LayoutInflater mInflater;
		/**
		 * Refers to the list passed in, not a copy, so it is the same object as the activity's
		 * listmap.
		 */
		private List<Map<String, Object>> listmap;
		public LineListAdapter(Context context, List<Map<String, Object>> list)
		{

			mContext = context;
			listmap=list;
			//LayoutInflater来从item对xml应的布局文件来实例化获得一个View对象
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{
			return listmap.size();
		}

		/**
		 * Returns the position itself rather than the row map, so code that needs a row reads
		 * listmap directly.
		 */
		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
		@SuppressLint("InflateParams") @Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			//convertView为null的时候初始化convertView。
			ViewHolder holder = null;
			// A null convertView means no recycled row is available. A fresh sign_item view is
			// then inflated, and its seven TextViews are cached in a ViewHolder stored as the tag.
			// A recycled view reuses its tag and skips the lookups.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.sign_item, null);
				holder.tv_sstation = (TextView)convertView.findViewById(R.id.tv_sstation);
				holder.tv_estation = (TextView)convertView.findViewById(R.id.tv_estation);
				holder.tv_price = (TextView)convertView.findViewById(R.id.tv_price);
				holder.tv_desc = (TextView)convertView.findViewById(R.id.tv_desc);
				holder.tv_prate = (TextView)convertView.findViewById(R.id.tv_prate);
				holder.tv_signtime = (TextView)convertView.findViewById(R.id.tv_signtime);
				holder.tv_signbook = (TextView)convertView.findViewById(R.id.tv_signbook);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// Visibility is set on both branches because a recycled view may carry the previous
			// row's state; type "2" rows hide tv_signbook.
			if("2".equals(listmap.get(position).get("type").toString())){
				holder.tv_signbook.setVisibility(View.GONE);
			}else{
				holder.tv_signbook.setVisibility(View.VISIBLE);
			}
			holder.tv_sstation.setText(listmap.get(position).get("bsloop").toString());
			holder.tv_estation.setText(listmap.get(position).get("beloop").toString());
			holder.tv_price.setText("￥"+listmap.get(position).get("price").toString());
			// Builds text such as "线路信息:08:00发车,预计行驶45分钟" from stime and zxtime. Every key read in
			// this method must be present, since toString on a missing value throws.
			holder.tv_desc.setText("线路信息:"+listmap.get(position).get("stime").toString()+"发车,预计行驶"+listmap.get(position).get("zxtime").toString()+"分钟");
			holder.tv_prate.setText(listmap.get(position).get("signnum").toString());
			holder.tv_signtime.setText("报名时间:"+listmap.get(position).get("signtime").toString());
			return convertView;
		}
		/**
		 * Holds the row's TextViews so getView looks them up once per inflated view rather than on
		 * every bind.
		 */
		private class ViewHolder
		{
			private TextView tv_sstation;
			private TextView tv_estation;
			private TextView tv_price;
			private TextView tv_desc;
			private TextView tv_prate;
			private TextView tv_signtime;
			private TextView tv_signbook;

		}
	}
}
