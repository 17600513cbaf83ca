/*
 * Shows tour categories and the tour lines of the chosen category. onCreate starts getLine, which
 * fetches the categories (v_lyclass) into the shared list, then loads the first category's lines
 * through getLineById (v_lylist). The category button opens a popup built over the same list, and
 * picking an entry sets title and calls getLineById with that entry's id. Each successful
 * getLineById reply replaces listmap and the TourAdapter together, and tapping a row opens
 * TourInfoActivity with that row's id and name.
 */
package com.dalmevo.bjbus.business.tour;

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
import android.widget.Button;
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

//旅游分类推荐
public class TourActivity extends Activity{

	private ListView listView;
	private ImageLoader imageLoader= ImageLoader.getInstance();
	private PopupWindow popupWindow;
	private Button bt_list;
	private ListView lv_lb;
	private ProgressDialog pDialog;
	HorizontalListView hListView;
	HorizontalListViewAdapter hListViewAdapter;
	SimpleAdapter adapters;
	ImageView previewImg;
	private List<Map<String,String>> listmap;
	private TourAdapter touradapter;
	private Context context;
	private TextView tv_title;
	private ImageButton leftButton;
	View olderSelectView = null;
	/**
	 * Changed in place with clear and addAll, so a SimpleAdapter already built over this list sees
	 * the new categories after notifyDataSetChanged.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	/**
	 * Set before each getLineById and shown in tv_title only when that request succeeds.
	 */
	private String title = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tours);
		context = this;
		// getLine runs before initUI, but its reply is posted to this main thread and cannot run
		// until onCreate returns, so the views that getLineById's callback uses are already found.
		getLine();
		initUI();
	}

	public void initUI(){
		lv_lb = (ListView) findViewById(R.id.lv_lb);
		hListView = (HorizontalListView) findViewById(R.id.horizon_listview);previewImg = (ImageView) findViewById(R.id.image_preview);
		bt_list = (Button) findViewById(R.id.bt_list);leftButton = (ImageButton) findViewById(R.id.leftButton);tv_title = (TextView) findViewById(R.id.tv_title);
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {TourActivity.this.finish();}
		});bt_list.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {initPopWindow();}});
		lv_lb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				Intent intent = new Intent(context,TourInfoActivity.class);
				// arg2 indexes listmap, which always belongs to the adapter currently set, since
				// both are replaced in the same callback.
				intent.putExtra("id", listmap.get(arg2).get("id"));
				intent.putExtra("title", listmap.get(arg2).get("name"));
				startActivity(intent);
			}
		});
	}

	// PopWindow
	private void initPopWindow() {
			// The popup is built once and reused; after a selection it is set to null, so the next
			// tap builds a fresh popup and adapter.
			if (popupWindow == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				// 引入窗口配置文件
				listView = (ListView)inflater.inflate(R.layout.popupwindow, null);	
				// 创建PopupWindow对象，指定宽度和高度
				popupWindow = new PopupWindow(listView, 300, ViewGroup.LayoutParams.WRAP_CONTENT);
				// Shows each category's "name" value in the R.id.tx view of R.layout.item.
				adapters = new SimpleAdapter(context, list,
						R.layout.item,
						new String[] { "name" }, new int[] { R.id.tx });
				listView.setAdapter(adapters);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
						title = list.get(arg2).get("name");
						getLineById(list.get(arg2).get("id"));
						popupWindow.dismiss();
						popupWindow=null;
					}
				});
			}
		
		// Focus, outside touch and a background drawable together let a touch outside the popup or
		// the back key close it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置好参数之后再show
		popupWindow.showAsDropDown(bt_list);
	}
	
	public void getLine(){
		Map<String, String> map = new TreeMap<String, String>();
		map.put("v_act", "v_lyclass");
		map.put("v_mid", "10001");
		String url = "http://tour.example/api/Interface.php?" + Utils.getUrl(map);
		HttpUtil.getClient().get(url, new AsyncHttpResponseHandler() {
			public void onSuccess(String content) {
				Map<String, Object> mpi = JSON.parseObject(content,new TypeReference<Map<String, Object>>() {});
				if ("00".equals(mpi.get("v_status"))) {
					List<Map<String, String>> data = (List<Map<String, String>>) mpi.get("v_data");
					list.clear();
					list.addAll(data);
					// The popup adapter exists only if the popup was opened before this reply
					// arrived.
					if (adapters != null) {
						adapters.notifyDataSetChanged();
					}
					// The first category becomes the default selection and is loaded at once.
					title = list.get(0).get("name");
					getLineById(list.get(0).get("id"));
				}
			}
			public void onFailure(Throwable arg0) {
				Toast.makeText(TourActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public void getLineById(String id){
		Map<String, String> map = new TreeMap<String, String>();
		map.put("v_act", "v_lylist");
		map.put("v_mid", "10001");
		map.put("v_id", id);
		String url = "http://tour.example/api/Interface.php?" + Utils.getUrl(map);
		// Each category load shows its own cancelable dialog; cancelling hides it but the request
		// still completes.
		pDialog = ProgressDialog.show(this, "请稍后", "数据加载中");
		pDialog.setCancelable(true);
		HttpUtil.getClient().get(url, new AsyncHttpResponseHandler() {
			public void onSuccess(String content) {
				pDialog.dismiss();
				Map<String, Object> mpi = JSON.parseObject(content,new TypeReference<Map<String, Object>>() {});
				if ("00".equals(mpi.get("v_status"))) {
					// On any other status the previous lines and title stay on screen.
					listmap = (List<Map<String, String>>) mpi.get("v_data");
					tv_title.setText(title);
					touradapter = new TourAdapter(TourActivity.this, listmap,imageLoader);
					lv_lb.setAdapter(touradapter);
				}
			}

			public void onFailure(Throwable arg0) {
				pDialog.dismiss();
				Toast.makeText(TourActivity.this, "连接超时", Toast.LENGTH_LONG).show();
			}
		});
	}
}
