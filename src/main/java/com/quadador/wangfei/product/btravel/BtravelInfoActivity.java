/*
 * Shows the details of one travel item whose id arrives as the intent extra "id". onCreate binds
 * the views, prepares the map view and starts query(). query() sends an asynchronous request, and
 * its callback fills the header, the HTML description, the photo and the attribute list. A radio
 * group shows one of three panes: the list, the web view or the map. The order button passes the
 * current item data to BtravelIOActivity, and the lifecycle overrides forward each event to the
 * MapView.
 */
package com.quadador.wangfei.product.btravel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BtravelInfoActivity extends Activity {
	/**
	 * Read from the intent in onCreate and sent as the v_id request parameter.
	 */
	private String id="";
	/**
	 * Starts as an empty map and is replaced by the response's "v_data" object on success. The
	 * order button sends whichever map is current, so a tap before the response arrives passes the
	 * empty map.
	 */
	private Map<String,Object> mapinfo=new HashMap<String,Object>();
	private MapView mapView;
	private ListView lv_info;
	private WebView jdsm;
	private TravelItemAdapter adapter;
	private RadioGroup rg_type;
	private TextView tv_title;
	private TextView tv_station;
	private TextView tv_aprice;
	private TextView tv_price;
	private Button bt_order;
	private ImageView iv_pic;
	private AMap aMap;
	private ImageButton leftButton;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Must run before setContentView, because window features cannot be requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.travel_info);
		tv_title=(TextView)this.findViewById(R.id.tv_title);
		leftButton=(ImageButton)this.findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				BtravelInfoActivity.this.finish();
			}
		});
		tv_station=(TextView)this.findViewById(R.id.tv_station);
		tv_aprice=(TextView)this.findViewById(R.id.tv_aprice);
		tv_price=(TextView)this.findViewById(R.id.tv_price);
		iv_pic=(ImageView)this.findViewById(R.id.iv_pic);
		// Read before query() runs, since query() puts this value into the request.
		id=this.getIntent().getExtras().getString("id");
		jdsm =(WebView)this.findViewById(R.id.jdsm);
		lv_info=(ListView)this.findViewById(R.id.lv_info);
		mapView=(MapView)this.findViewById(R.id.map);
		// The MapView needs its own onCreate with the saved state before getMap() and before the
		// forwarded lifecycle calls below.
		mapView.onCreate(arg0);
		if (aMap == null) {
			aMap = mapView.getMap();
			UiSettings settings = aMap.getUiSettings();
			settings.setZoomControlsEnabled(false);
		}
		// The request is asynchronous, so the listeners set up after this call are in place before
		// the callback can fill any views.
		this.query();
		rg_type = (RadioGroup) findViewById(R.id.rg_type);
		rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			// The checkedId argument is not used; the group's current id is read instead. Each
			// known button shows exactly one pane, and any other id leaves the visibility
			// unchanged.
			public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
				if (group.getCheckedRadioButtonId() == R.id.btn1) {
					lv_info.setVisibility(View.VISIBLE);
					jdsm.setVisibility(View.GONE);
					mapView.setVisibility(View.GONE);
				}
				if (group.getCheckedRadioButtonId() == R.id.btn2) {
					lv_info.setVisibility(View.GONE);
					jdsm.setVisibility(View.VISIBLE);
					mapView.setVisibility(View.GONE);
				}
				if (group.getCheckedRadioButtonId() == R.id.btn3) {
					lv_info.setVisibility(View.GONE);
					jdsm.setVisibility(View.GONE);
					mapView.setVisibility(View.VISIBLE);
				}
			}
		});
		jdsm.getSettings().setDefaultTextEncodingName("UTF-8") ;


		bt_order=(Button)this.findViewById(R.id.bt_order);
		bt_order.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(BtravelInfoActivity.this,BtravelIOActivity.class);
				// The whole item map is passed under the key "map" for the next screen.
				intent.putExtra("map",(Serializable) mapinfo);
				startActivity(intent);
			}
		});
	}
	public void query(){
		// A TreeMap keeps the keys sorted, so getUrl receives them in the order v_act, v_id,
		// v_mid.
		Map<String,Object> postMap=new TreeMap<String,Object>();
		postMap.put 		("v_act", "v_travelinfo");
		postMap.put 		("v_mid", "10001");
		postMap.put 		("v_id",id);
		String url=CommonUtil.iterserver+"?"+CommonUtil.getUrl(postMap);

		HttpUtils.getClient().
				url(url).
				onExecute(new StringCallBack() {
					@Override
					public void onFailed(Throwable exception) {
						HttpUtils.showToast(BtravelInfoActivity.this,HttpUtils.getErrMsgStr(exception.getMessage()));
					}

					@Override
					public void onSucceed(String result) {
						Map<String,Object> resultMap = JSON.parseObject(result,new TypeReference<Map<String, Object>>(){});
						// Only the status "00" fills the screen; any other status shows the
						// server's v_scontent text in a toast.
						if("00".equals(resultMap.get("v_status"))){
							mapinfo=(Map<String,Object>)resultMap.get("v_data");
							// Each field is read with toString(), so the response must contain
							// name, oprice, price, sstation and estation.
							tv_title.setText(mapinfo.get("name").toString());
							tv_aprice.setText(mapinfo.get("oprice").toString());
							tv_price.setText(mapinfo.get("price").toString());
							tv_station.setText(mapinfo.get("sstation").toString()+"→"+mapinfo.get("estation").toString());

							// The original price is shown struck through at text size 10, next to
							// the current price.
							tv_aprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
							tv_aprice.setTextSize(10);
							tv_aprice.setVisibility(View.VISIBLE);
							// The "scenic" field is HTML and is loaded with no base URL as UTF-8
							// text.
							jdsm.loadDataWithBaseURL(null, mapinfo.get("scenic").toString(), "text/html", "UTF-8", null);
							ImageLoader.getInstance().displayImage(mapinfo.get("photo").toString(), iv_pic, new SimpleImageLoadingListener() {});
							List<Map<String,Object>> listattr=(List<Map<String,Object>>)mapinfo.get("attr");
							List<Map<String,String>> listmap = new ArrayList<Map<String,String>>();
							// Only "name" and "info" are copied from each "attr" entry. No row
							// gets a "url" key, so the adapter's image check fails and every row
							// image stays hidden.
							for(int i=0;i<listattr.size();i++){
								// A raw Map is used so that the Object values from the attr
								// entries can be stored.
								Map map = new HashMap<String,String>();
								map.put("name",listattr.get(i).get("name"));
								map.put("info",listattr.get(i).get("info"));
								listmap.add(map);
							}
							adapter= new TravelItemAdapter(BtravelInfoActivity.this,listmap);
							lv_info.setAdapter(adapter);
						}
						else {
							ToastUtils.makeText(BtravelInfoActivity.this,resultMap.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	/**
	 * Builds each attribute row from a map with a "name" string and an "info" HTML string, plus an
	 * image when the map has a "url" key.
	 */
	class TravelItemAdapter extends BaseAdapter {
		private Context mContext;
		private List<Map<String,String>> listmap;
		private LayoutInflater mInflater;
		/**
		 * At -1 no position matches, so every row is set unselected.
		 */
		private int selectIndex = -1;
		Bitmap iconBitmap ;

		public TravelItemAdapter(Context context,List<Map<String,String>> listmap){
			this.mContext = context;
			this.listmap = listmap;
			mInflater = (LayoutInflater) mContext.getSystemService("layout_inflater");
		}
		public int getCount() {
			return listmap.size();
		}
		public Object getItem(int arg0) {
			// Returns the position itself rather than the row's map.
			return arg0;
		}
		public long getItemId(int arg0) {
			return arg0;
		}
		@SuppressLint("InflateParams") public View getView(int arg0, View arg1, ViewGroup arg2) {
			ViewHolder holder = null;
			// Inflates and caches the child views only for a new row; a recycled row reuses its
			// ViewHolder from the tag.
			if (arg1 == null) {
				holder = new ViewHolder();
				arg1=mInflater.inflate(R.layout.holiday_infoadpter,null );
				holder.mImage = (ImageView) arg1.findViewById(R.id.iv_dt);
				holder.description = (WebView ) arg1.findViewById(R.id.tv_info);
				holder.name = (TextView) arg1.findViewById(R.id.tv_name);
				arg1.setTag(holder);
			} else {
				holder = (ViewHolder) arg1.getTag();
			}
			// Both branches set the state, because a recycled row keeps the selection state of its
			// previous position.
			if (arg0 == selectIndex) {
				arg1.setSelected(true);
			} else {
				arg1.setSelected(false);
			}

			// Hidden first so that a recycled row does not keep an image from an earlier row.
			holder.mImage.setVisibility(View.GONE);
			holder.description.loadDataWithBaseURL(null,listmap.get(arg0).get("info"), "text/html", "utf-8",null);
			holder.name.setText(listmap.get(arg0).get("name"));
			if (listmap.get(arg0).containsKey("url")) {
				holder.mImage.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(listmap.get(arg0).get("url"), holder.mImage, new SimpleImageLoadingListener() {});
			}

			return arg1;
		}
		private class ViewHolder {
			private TextView  name;
			private ImageView mImage;
			private WebView description;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
