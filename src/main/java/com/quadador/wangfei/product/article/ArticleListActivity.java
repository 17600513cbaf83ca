/*
 * Lists articles for one route type, with a horizontal tab strip to switch between types. onCreate
 * fills navslist with four fixed title/type pairs, shows them through BottomAdapter, and loads
 * type "2" first. A tab tap calls query with that tab's type, and a "00" response replaces listmap
 * and installs a new ArticleAdapter over it. A row tap opens ArticleInfoActivity with name "fwgg"
 * and the row's id, so the detail screen takes its announcement branch.
 */
package com.quadador.wangfei.product.article;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.view.NavigationHorizontalScrollView;
import com.quadador.wangfei.view.RoundRectImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ArticleListActivity extends Activity{
	
	private Context context;
	//顶部返回
	private ImageButton leftButton;
	private ListView listView;
	/**
	 * Shared by query and ArticleAdapter; it stays null until the first successful response, and
	 * an adapter is only created after it is assigned.
	 */
	private List<Map<String, Object>> listmap=null;
	private ArticleAdapter listadapter;
    /**
     * List order is the tab order, and the tab strip's click position indexes into it.
     */
    private List<HashMap<String, String>> navslist = new ArrayList<HashMap<String, String>>();
	private NavigationHorizontalScrollView mHorizontalScrollView;

	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		context = this;
		
		setContentView(R.layout.article_list);
		//返回键
		leftButton = (ImageButton) this.findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ArticleListActivity.this.finish();
			}
		});
		listView = (ListView) this.findViewById(R.id.lv_list);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("title", "商务班车");
		map.put("type", "2");
    	navslist.add(map);
		HashMap<String, String> map2 = new HashMap<String, String>();
		map2.put("title", "快速直达专线");
		map2.put("type", "1");
    	navslist.add(map2);
		HashMap<String, String> map3 = new HashMap<String, String>();
		map3.put("title", "节假日专线");
		map3.put("type", "3");
    	navslist.add(map3);
		HashMap<String, String> map4 = new HashMap<String, String>();
		map4.put("title", "高铁专线");
		map4.put("type", "5");
    	navslist.add(map4);
    	mHorizontalScrollView = (NavigationHorizontalScrollView) findViewById(R.id.horizontal_scrollview);
		mHorizontalScrollView.setOnItemClickListener(new NavigationHorizontalScrollView.OnItemClickListener() {			
			@Override
			public void click(int position) {
				// Maps the tab position to its type; for example, position 1 sends type "1"
				// (快速直达专线).
				query(navslist.get(position).get("type"));				
			}
		});
		mHorizontalScrollView.setAdapter(new BottomAdapter());
		// The first load uses type "2", which matches the first tab.
		query("2");
	}
	//请求数据
	public void query(String type){
		Map<String, String> params = new TreeMap<String, String>();
		params.put("v_act", "v_articleList");
		params.put("v_mid", "10001");
		// The selected type is sent as v_type; if the request fails, the list already shown stays
		// in place.
		params.put("v_type", type);
				
		String sendUrl = CommonUtil.iterserver+"?"+CommonUtil.getUrl(params);
		sendUrl = sendUrl.replace("|", "%7c");
		HttpUtils.getClient().url(sendUrl).onExecute(new StringCallBack() {
			@Override
			public void onSucceed(String result) {
				Map<String, Object> map = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {});
					boolean successFlag = "00".equals(map.get("v_status"));
					if(successFlag){
						// v_data is expected to be a list of maps, each with "title", "id" and
						// "type", which getView reads.
						listmap = (List<Map<String, Object>>) map.get("v_data");
						// A fresh adapter is set for each response, so the ListView rebinds to the
						// new listmap.
						listadapter = new ArticleAdapter(ArticleListActivity.this);
						listView.setAdapter(listadapter);
				}
			}
			
			@Override
			public void onFailed(Throwable throwable) {
				HttpUtils.showToast(ArticleListActivity.this, HttpUtils.getErrMsgStr(throwable.getMessage()));
			}
		});
	}
	
	
	class ArticleAdapter extends BaseAdapter{
    	private Context context;
		public ArticleAdapter(Context context) {
			this.context = context;
		}
		
		@Override
		public int getCount() {
			// Reads listmap on every call; this adapter is only created after listmap is set, so
			// the list is present when the adapter is first used.
			return listmap.size();
		}
	
		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row's map.
			return position;
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		@SuppressLint("InflateParams")
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final int index=position;
			// Inflates the row and caches its views only for a new row; a recycled row takes its
			// holder from the tag.
			if (convertView==null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.article_list_item, null);
				holder = new ViewHolder();
				holder.et_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.xlxx = (LinearLayout) convertView.findViewById(R.id.xlxx);
				holder.im_type = (RoundRectImageView) convertView.findViewById(R.id.im_type);
				convertView.setTag(holder);
			}else holder = (ViewHolder) convertView.getTag();
			holder.et_name.setText(listmap.get(position).get("title").toString());
			// The listener is set on every bind, so a recycled row opens the article for the
			// position it now shows.
			holder.xlxx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ArticleListActivity.this,ArticleInfoActivity.class);
					intent.putExtra("name", "fwgg");
					intent.putExtra("type", "1");
					// ArticleInfoActivity sends this id as v_id in its "fwgg" request.
					intent.putExtra("id", listmap.get(position).get("id").toString());
					startActivity(intent);
				}
			});
			// Chooses an icon for type values "1" to "5". Any other value sets nothing, so the
			// image stays as it was when the row was inflated or recycled.
			if("2".equals(listmap.get(index).get("type").toString())){
				holder.im_type.setImageResource(R.drawable.tb_shangwu);
			}else if("1".equals(listmap.get(index).get("type").toString())){
				holder.im_type.setImageResource(R.drawable.tb_zhida);
			}else if("3".equals(listmap.get(index).get("type").toString())){
				holder.im_type.setImageResource(R.drawable.tb_jieri);
			}else if("4".equals(listmap.get(index).get("type").toString())){
				holder.im_type.setImageResource(R.drawable.tb_xiuxian);
			}else if("5".equals(listmap.get(index).get("type").toString())){
				holder.im_type.setImageResource(R.drawable.tb_huoche);
			}
	        return convertView;
		}
			
		private class ViewHolder{
			public TextView et_name;
			public RoundRectImageView im_type;
			public LinearLayout xlxx;
		}
	}
	/**
	 * Supplies the tab views to NavigationHorizontalScrollView from navslist.
	 */
	class BottomAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return navslist.size();
		}
		
		@Override
		public Object getItem(int position) {
			return navslist.get(position);
		}
		
		/** 模板里面只有一个TextView */
		@Override
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				// Inflates with the activity's context field, which onCreate assigns before this
				// adapter is set.
				convertView = LayoutInflater.from(context).inflate(R.layout.navigation_item, null);
			}
			TextView tvTitle = (TextView) convertView;
			tvTitle.setText(navslist.get(position).get("title"));
			return convertView;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
	}

}
