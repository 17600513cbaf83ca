/*
 * Shows one business shuttle route's details from the map in the "map" extra: title, optional
 * route note, discount rate, districts, single-trip price, period dates, travel time, departure
 * time, remaining seats and an HTML description. The follow button only swaps its icon between two
 * drawables and flips the follow flag, which nothing else in this class reads.
 */
package com.quadador.wangfei.product.business;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmevo.bjbus.R;

import java.util.Map;

/**
 * 商务包车详情页面
 */

public class SWDetailActivity extends Activity{
private TextView tv_title,tv_prate,xlbz;
    private WebView desc;
    private TextView sloop,eloop,price,sdate,edate,btravel,startime,syzw;
	private ImageView bt_follow;
	private ImageButton leftButton;
	private Map<String, Object> mapInfo;
	/**
	 * 0 while the unfollowed icon is shown, 1 while the followed one is; starts at 0 on every
	 * launch.
	 */
	private int follow=0;
	
	@Override
 	protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		requestWindowFeature(Window.FEATURE_NO_TITLE);
 		setContentView(R.layout.swbc_details);
 		leftButton=(ImageButton) findViewById(R.id.leftButton);
 		tv_title=(TextView) findViewById(R.id.tv_title);
 		leftButton.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View arg0) {
 				finish();
 			}
 		});
 		// Each key read below goes through toString, so the map must hold every one of them.
 		mapInfo = (Map<String, Object>) getIntent().getSerializableExtra("map");
		tv_title.setText(mapInfo.get("name").toString());

		xlbz=(TextView) findViewById(R.id.tv_xlbz);
		//线路备注
		if(!"".equals(mapInfo.get("xlbz").toString())){
			xlbz.setVisibility(View.VISIBLE);
			xlbz.setText(mapInfo.get("xlbz").toString());
		}

		// 优惠率
		tv_prate = (TextView) findViewById(R.id.tv_prate);
		// Only an exact empty string hides the discount label.
		if ("".equals(mapInfo.get("prate"))) {
			tv_prate.setVisibility(View.GONE);
		} else {
			tv_prate.setText(mapInfo.get("prate")
					.toString());
			tv_prate.setVisibility(View.VISIBLE);
		}

        sloop=(TextView) findViewById(R.id.tv_sloop);
        sloop.setText("出发商圈："+mapInfo.get("sdistrict").toString());

        eloop=(TextView) findViewById(R.id.tv_eloop);
        eloop.setText("到达商圈："+mapInfo.get("edistrict").toString());

        price=(TextView) findViewById(R.id.tv_price);
        price.setText("单次价格："+mapInfo.get("dcprice").toString());

        sdate=(TextView) findViewById(R.id.tv_sdate);
        sdate.setText("本期起始日："+mapInfo.get("sdate").toString());

        edate=(TextView) findViewById(R.id.tv_edate);
        edate.setText("本期截止日："+mapInfo.get("edate").toString());

        btravel=(TextView) findViewById(R.id.tv_btravel);
        // yjzxsj is shown with a minutes suffix.
        btravel.setText("预计走行时间："+mapInfo.get("yjzxsj").toString()+"分钟");

        startime=(TextView) findViewById(R.id.tv_startime);
        startime.setText("发车时间："+mapInfo.get("stime").toString());

        syzw=(TextView) findViewById(R.id.tv_syzw);
        syzw.setText("当日剩余座位："+mapInfo.get("syseats").toString());

 		desc = (WebView) findViewById(R.id.wv_desc);
		desc.getSettings().setDefaultTextEncodingName("UTF-8");
		// gdesc is rendered as HTML decoded as UTF-8, with no base URL.
		desc.loadDataWithBaseURL(null, mapInfo.get("gdesc").toString(),
				"text/html", "UTF-8", null);

		bt_follow=(ImageView) findViewById (R.id.bt_follow);
    	bt_follow.setOnClickListener (new View.OnClickListener () {
    		
    		@Override
    		public void onClick (View arg0) {
    			if (follow==0) {
    				bt_follow.setImageResource (R.drawable.bt_ygz);
    				follow=1; 
    			} else {
    				bt_follow.setImageResource (R.drawable.bt_wgz);
    				follow=0;
    			}
    		}
    	});
	}
}
