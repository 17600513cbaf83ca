/*
 * Activity laid out as a share sheet. It takes a display name and a URL from its intent and shows
 * a grid of share targets. A tap forwards the name, the URL and a fixed description string to
 * WXEntryActivity or QQEntryActivity along with a mode extra. Before starting the target, it
 * stores the chosen share type code and the URL in the app's shared preferences, then finishes
 * itself. Any touch the grid does not consume reaches onTouchEvent and also closes the sheet.
 */
package com.quadador.wangfei.view.pop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.wxapi.WXEntryActivity;
import com.quadador.wangfei.three.qq.QQEntryActivity;
import com.quadador.wangfei.utils.CommonUtil;

//分享窗口
public class SharePopupWindow extends Activity {

	/**
	 * Labels and icons are paired by index; getView reads both arrays at the same position, so
	 * they must keep the same order.
	 */
	String[] menuString = new String[] { "微信", "朋友圈", "QQ","QQ空间","腾讯微博","新浪微博","其他"};
	Integer[] menuImage = new Integer[] { R.drawable.logo_wechat,R.drawable.logo_wechatmoments, R.drawable.logo_qq,R.drawable.logo_qzone, R.drawable.logo_tencentweibo,R.drawable.logo_sinaweibo,R.drawable.logo_other};
	private GridView gridview;
	private String url;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_window);
		// Stretches the window to the full display width, keeping the layout's height.
		Display d = getWindowManager().getDefaultDisplay(); 
		WindowManager.LayoutParams lp = getWindow().getAttributes(); 
		lp.width = d.getWidth(); 
		getWindow().setAttributes(lp); 
		
		// The starting intent must carry extras; name and url are read as strings and are null if
		// those keys were not set.
		name=this.getIntent().getExtras().getString("name");
		url=this.getIntent().getExtras().getString("url");
		gridview = (GridView) findViewById(R.id.gridview);
		// With a count of 4, the grid shows only the first four labels and icons, so positions 0
		// to 3 are the ones a user can tap.
		MyGridViewAdapter myGridViewAdapter = new MyGridViewAdapter(
				SharePopupWindow.this, 4);
		gridview.setAdapter(myGridViewAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// One editor collects share_type and share_url, and both are committed together
				// below.
				SharedPreferences.Editor sp=CommonUtil.getSharedPreferences(SharePopupWindow.this).edit();
				// Position picks the target and mode: 0 is WXEntryActivity shareUrl with
				// isTimeline "false" (code 1), 1 is the same with "true" (code 2), 2 is
				// QQEntryActivity shareMessage (code 3), 3 is shareZone (code 4) and 4 is
				// shareWeibo without a name (code 6).
				if (position == 0) {
					intent.setClass(SharePopupWindow.this,WXEntryActivity.class);
					intent.putExtra("type", "shareUrl");
					intent.putExtra("isTimeline", "false");
					intent.putExtra("name", name);
					intent.putExtra("url", url);
					intent.putExtra("desc", getApplicationContext().getString(R.string.dingzhidesc));
					sp.putString("share_type", "1");
				} else if (position == 1) {
					intent.setClass(SharePopupWindow.this,WXEntryActivity.class);
					intent.putExtra("type", "shareUrl");
					intent.putExtra("isTimeline", "true");
					intent.putExtra("name", name);
					intent.putExtra("url", url);
					intent.putExtra("desc", getApplicationContext().getString(R.string.dingzhidesc));
					sp.putString("share_type", "2");
				} else if (position == 2) {
					intent.setClass(SharePopupWindow.this,QQEntryActivity.class);
					intent.putExtra("type", "shareMessage");
					intent.putExtra("name", name);
					intent.putExtra("desc", getApplicationContext().getString(R.string.dingzhidesc));
					intent.putExtra("url", url);
					sp.putString("share_type", "3");
				}else if (position == 3) {
					intent.setClass(SharePopupWindow.this,QQEntryActivity.class);
					intent.putExtra("type", "shareZone");
					intent.putExtra("name", name);
					intent.putExtra("desc", getApplicationContext().getString(R.string.dingzhidesc));
					intent.putExtra("url", url);
					sp.putString("share_type", "4");
				}else if (position == 4) {
					intent.setClass(SharePopupWindow.this,QQEntryActivity.class);
					intent.putExtra("type", "shareWeibo");
					intent.putExtra("desc", getApplicationContext().getString(R.string.dingzhidesc));
					intent.putExtra("url", url);
					sp.putString("share_type", "6");
				}
				sp.putString("share_url", url);
				// commit() writes synchronously, so both values are stored before the target
				// activity is started.
				sp.commit();
				startActivity(intent);
				// Finishing right after the launch keeps the sheet off the back stack when the
				// user returns.
				SharePopupWindow.this.finish();
			}
		});
	}

	/**
	 * Grid adapter with a fixed item count. Each cell takes its label and icon from the outer
	 * arrays by position, and getItem returns null, so click handling relies on the position
	 * alone.
	 */
	public class MyGridViewAdapter extends BaseAdapter {

		Context context;
		int count;

		public MyGridViewAdapter(Context context, int count) {
			this.context = context;
			this.count = count;
		}

		@Override
		public int getCount() {
			return count;
		}

		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A recycled cell keeps its TextView and ImageView in the view tag, so they are looked
			// up only when the cell is first inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.share_items, null);
				viewHolder.tv = (TextView) convertView
						.findViewById(R.id.item_div_tv);
				viewHolder.iv = (ImageView) convertView
						.findViewById(R.id.item_div_iv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// 赋值
			viewHolder.tv.setText(menuString[position]);
			viewHolder.iv.setImageResource(menuImage[position]);
			return convertView;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView tv;
			ImageView iv;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		finish();
		// Returning true marks the event as handled after the activity has been told to finish.
		return true;
	}
}
