/*
 * Shows the holiday-line list. onCreate sets the layout, sends an asynchronous request for line
 * group "0", then binds the views in initUI. When the server answers with status "00", the v_data
 * rows replace listmap, the heading takes the current title, and a new BjTravelAdapter is
 * attached. Tapping a row opens TravelInfoActivity with that row's id and name. initPopWindow
 * lazily builds a popup over the list field; picking an entry there changes title and reloads
 * through getLineById.
 */
package com.dalmevo.bjbus.business.bjtravel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.util.HttpUtil;
import com.dalmevo.bjbus.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BjTravelActivity extends Activity{
	private Context context;
	private TextView tv_title;
	private ListView lv_lb;
	private BjTravelAdapter touradapter;
	private List<Map<String, String>> listmap;
	private ProgressDialog pDialog;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private PopupWindow popupWindow;
	private ImageButton leftButton;
	private ListView listView;
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	/**
	 * Heading shown after each successful load; a popup selection overwrites it before the reload
	 * starts.
	 */
	private String title = "节假日专线";
	SimpleAdapter adapters;
	ImageView previewImg;
	View olderSelectView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bjtravel_lines);
		context = BjTravelActivity.this;
		// The request is sent before the views are looked up. Its response handler is posted back
		// to the main thread, so it runs only after onCreate and initUI have assigned tv_title and
		// lv_lb.
		getLineById("0");
		initUI();
	}

	public void initUI(){
		lv_lb = (ListView) findViewById(R.id.btravle_line);
		previewImg = (ImageView) findViewById(R.id.image_preview);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("节假日专线");
		leftButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				BjTravelActivity.this.finish();
			}
		});
		lv_lb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterview, View view,
					int i, long l) {
				Intent intent = new Intent(context,TravelInfoActivity.class);
				// Reads listmap at click time, which is the list the current adapter shows, so
				// position i maps to the visible row.
				intent.putExtra("id", listmap.get(i).get("id"));
				intent.putExtra("title", listmap.get(i).get("name"));
				startActivity(intent);
			};
		});
	}
	private void initPopWindow() {
		// The popup is built once and reused until a selection sets it to null, after which the
		// next call builds a fresh one.
		if (popupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			listView = (ListView) inflater.inflate(R.layout.popupwindow, null);
			// Width is fixed at 300 pixels; the height wraps the rows.
			popupWindow = new PopupWindow(listView, 300,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Binds each entry's "name" value to R.id.tx. The rows come from the list field as it
			// stands when the popup is shown.
			adapters = new SimpleAdapter(context, list, R.layout.item,	new String[] { "name" },new int[] { R.id.tx });
			listView.setAdapter(adapters);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					title = list.get(position).get("name");
					getLineById(list.get(position).get("id"));
					popupWindow.dismiss();
					popupWindow = null;
				}
			});
		}
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that, together with setOutsideTouchable, a touch outside
		// the popup dismisses it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}
	/**根据ID得到节假日线数据*/
	public void getLineById(String id) {
		// TreeMap hands the query parameters to Utils.getUrl in key order: v_act, v_id, v_mid.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("v_act", "v_bjtravle");
		map.put("v_mid", "10001");
		map.put("v_id", id);
		String url = "http://service.example/api/Interface.php?" + Utils.getUrl(map);
		// Every call opens a new dialog. Because it is cancelable, Back hides it, but the request
		// still completes and updates the list.
		this.pDialog = ProgressDialog.show(BjTravelActivity.this, "请稍后","数据加载中");
		pDialog.setCancelable(true);
		HttpUtil.getClient().get(url, new AsyncHttpResponseHandler (){
			  @Override
			  public void onSuccess(String content) {
				  pDialog.dismiss();
	                Map<String, Object> object = JSON.parseObject(content, new TypeReference<Map<String, Object>>(){});
	                // Any status other than "00" leaves the current list and heading unchanged.
	                if("00".equals(object.get("v_status"))){
	                	// Unchecked cast: v_data is taken as a list of string maps. This class
	                	// reads the id and name keys from it, and the adapter reads name, price,
	                	// view and photo.
	                	listmap = (List<Map<String, String>>) object.get("v_data");
		                tv_title.setText(title);
		                touradapter = new BjTravelAdapter(BjTravelActivity.this,listmap,imageLoader);
				    	lv_lb.setAdapter(touradapter);
	                 }
			  }
			  @Override
			  public void onFailure(Throwable error) {
				  pDialog.dismiss();
				  Toast.makeText(BjTravelActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
			  }
			  });
	}
}
