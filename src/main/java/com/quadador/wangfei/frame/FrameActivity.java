/*
 * Runs the main screen, whose four bottom tabs swap fragments in R.id.content. Every tab change
 * goes through setChioceItem. It first calls yzh to refresh the user-center badge from the server,
 * then resets all four tab styles and queues removal of every fragment created so far. It then
 * highlights the chosen tab and adds a newly constructed fragment for it, committing once. Because
 * the old instance is always dropped, returning to a tab rebuilds it from scratch.
 */
package com.quadador.wangfei.frame;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.view.NumImageView;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
*
* @Description:主页
* @file:FrameActivity.java
* @package:com.quadador.wangfei.frame
*/
public class FrameActivity extends FragmentActivity implements OnClickListener {
	/**
	 * Views for the four tabs, in the order main, search, article, center. Indexes 0 to 3 in
	 * setChioceItem follow the same order.
	 */
	private ImageView main_image;
	private ImageView search_image;
	private ImageView article_image;
	private NumImageView center_image;
	private TextView main_text;
	private TextView search_text;
	private TextView article_text;
	private TextView center_text;
	private RelativeLayout main_layout;
	private RelativeLayout search_layout;
	private RelativeLayout article_layout;
	private RelativeLayout center_layout;
	/**
	 * The latest fragment for each tab, null until that tab is first chosen. hideFragments checks
	 * for non-null to decide what to remove.
	 */
	private MainActivity mainActivity;
	private DtrainActivity searchActivity;
	private HelpActivity helpActivity;
	private UCenterActivity ucenterActivity;

	/**
	 * Obtained in onCreate before the first setChioceItem call, which needs it to begin a
	 * transaction.
	 */
	public FragmentManager fManager;

	/**
	 * ARGB colors with full alpha: whirt is the unselected background, gray the unselected text
	 * and blue the selected text.
	 */
	private int whirt = 0xffffffff;
	private int gray = 0xff7597b3;
	private int blue = 0xff0ab2fb;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.frame_main);
		getIntent();
		fManager = getSupportFragmentManager();
		initViews();
		// Tab 0 is shown on first launch, and choosing it also triggers the first badge refresh
		// through yzh.
		setChioceItem(0);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only a "position" extra equal to "1" switches to tab 1. A missing extra or any other
		// value leaves the current tab as it is. The null check keeps equals from being called on
		// null.
		if(intent.getStringExtra("position") != null){
			if(intent.getStringExtra("position").equals("1")){
				setChioceItem(1);
			}
		}
	}
	public void initViews() {
		main_image = (ImageView) findViewById(R.id.main_image);
		search_image = (ImageView) findViewById(R.id.search_image);
		article_image = (ImageView) findViewById(R.id.article_image);
		center_image = (NumImageView) findViewById(R.id.center_image);
		
		main_text = (TextView) findViewById(R.id.main_text);
		search_text = (TextView) findViewById(R.id.search_text);
		article_text = (TextView) findViewById(R.id.article_text);
		center_text = (TextView) findViewById(R.id.center_text);
		
		main_layout = (RelativeLayout) findViewById(R.id.main_layout);
		search_layout = (RelativeLayout) findViewById(R.id.search_layout);
		article_layout = (RelativeLayout) findViewById(R.id.article_layout);
		center_layout = (RelativeLayout) findViewById(R.id.center_layout);
		
		main_layout.setOnClickListener(this);
		search_layout.setOnClickListener(this);
		article_layout.setOnClickListener(this);
		center_layout.setOnClickListener(this);
	}
	/**
	 * All four tab layouts share this listener. The view id picks the tab index, and clicks from
	 * any other view are ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_layout:
			setChioceItem(0);
			break;
		case R.id.search_layout:
			setChioceItem(1);
			break;
		case R.id.article_layout:
			setChioceItem(2);
			break;
		case R.id.center_layout:
			setChioceItem(3);
			break;
		default:
			break;
		}
	}

	/**
	 * Order matters here. clearChioce resets every tab before the chosen one is styled, so only
	 * one tab looks selected. hideFragments queues removals before the add, so after the single
	 * commit the content area holds only the new fragment. An index outside 0 to 3 leaves every
	 * tab unselected and the content empty.
	 */
	public void setChioceItem(int index) {
		yzh();
		FragmentTransaction transaction = fManager.beginTransaction();
		clearChioce();
		hideFragments(transaction);
		switch (index) {
		case 0:
			main_image.setImageResource(R.drawable.ic_tabbar_main_pressed);
			main_text.setTextColor(blue);
			main_layout.setBackgroundResource(R.drawable.ic_tabbar_bg_click);
			// On the first visit the fragment is simply created. Otherwise the old instance,
			// already queued for removal by hideFragments, is removed again and replaced, so the
			// tab's previous state is discarded. Example: choosing tab 0 twice constructs two
			// MainActivity fragments.
			if (mainActivity == null) {
				mainActivity = new MainActivity();
				transaction.add(R.id.content, mainActivity);
			} else {
				transaction.remove(mainActivity);
				mainActivity = new MainActivity();
				transaction.add(R.id.content, mainActivity);
			}
			break;
		case 1:
			search_image.setImageResource(R.drawable.ic_tabbar_search_pressed);
			search_text.setTextColor(blue);
			search_layout.setBackgroundResource(R.drawable.ic_tabbar_bg_click);
			if (searchActivity == null) {
				searchActivity = new DtrainActivity();
				transaction.add(R.id.content, searchActivity);
			} else {
				transaction.remove(searchActivity);
				searchActivity = new DtrainActivity();
				transaction.add(R.id.content, searchActivity);
			}
			break;
		case 2:
			article_image.setImageResource(R.drawable.ic_tabbar_article_pressed);
			article_text.setTextColor(blue);
			article_layout.setBackgroundResource(R.drawable.ic_tabbar_bg_click);
			if (helpActivity == null) {
				helpActivity = new HelpActivity();
				transaction.add(R.id.content, helpActivity);
			} else {
				transaction.remove(helpActivity);
				helpActivity = new HelpActivity();
				transaction.add(R.id.content, helpActivity);
			}
			break;
		case 3:
			center_image.setImageResource(R.drawable.ic_tabbar_center_pressed);
			center_text.setTextColor(blue);
			center_layout.setBackgroundResource(R.drawable.ic_tabbar_bg_click);
			if (ucenterActivity == null) {
				ucenterActivity = new UCenterActivity();
				transaction.add(R.id.content, ucenterActivity);
			} else {
				transaction.remove(ucenterActivity);
				ucenterActivity = new UCenterActivity();
				transaction.add(R.id.content, ucenterActivity);
			}
			break;
		}
		// commitAllowingStateLoss lets the switch commit even after the activity's state has been
		// saved, where commit() would throw. A later state restore may then not reflect this
		// change.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Removes, rather than hides, each fragment created so far. Tabs never chosen are still null
	 * and are skipped.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (mainActivity != null) {
			transaction.remove(mainActivity);
		}
		if (searchActivity != null) {
			transaction.remove(searchActivity);
		}
		if (helpActivity != null) {
			transaction.remove(helpActivity);
		}
		if (ucenterActivity != null) {
			transaction.remove(ucenterActivity);
		}
	}

	/**
	 * Puts all four tabs in the unselected look: normal icon, whirt background and gray text. The
	 * selected tab's drawable background is replaced by this color call.
	 */
	public void clearChioce() {
		main_image.setImageResource(R.drawable.ic_tabbar_main_normal);
		main_layout.setBackgroundColor(whirt);
		main_text.setTextColor(gray);

		search_image.setImageResource(R.drawable.ic_tabbar_search_normal);
		search_layout.setBackgroundColor(whirt);
		search_text.setTextColor(gray);

		article_image.setImageResource(R.drawable.ic_tabbar_article_normal);
		article_layout.setBackgroundColor(whirt);
		article_text.setTextColor(gray);

		center_image.setImageResource(R.drawable.ic_tabbar_center_normal);
		center_layout.setBackgroundColor(whirt);
		center_text.setTextColor(gray);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/** Refreshes the badge on the user-center tab for the logged-in user. */
	public void yzh() {
		// Both values come from the application-wide user map and are cast to String. An empty
		// string means no user is logged in.
		String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
		// If either value is empty, the badge is cleared without any request. Otherwise two
		// independent requests follow, and each may update the badge when its reply arrives.
		if("".equals(v_uid) || "".equals(v_tel)){
			center_image.setNum(0);
		}else{
			// A TreeMap keeps its keys sorted, so iteration yields v_act, v_mid, v_tel, v_uid in
			// that order whatever the put order.
			Map<String, Object> map = new TreeMap<String, Object>();
			/*检查订单是否有未支付的*/
			map.put("v_act", "v_ihticket");
			map.put("v_mid", "10001");
			map.put("v_uid", v_uid);
			map.put("v_tel", v_tel);
			// The URL is iterserver, a question mark, then whatever CommonUtil.getUrl builds from
			// the parameters.
			String httpUrl = CommonUtil.iterserver+"?"+CommonUtil.getUrl(map);
			HttpUtils.getClient()
            .url(httpUrl)
            .onExecute(new StringCallBack() {
                @Override
                public void onSucceed(String body) {
                    Map<String, Object> map = JSON.parseObject(body,
                            new TypeReference<Map<String, Object>>() {
                            });
                    // Status "00" means the call succeeded. Any non-empty "detail" list sets the
                    // badge to -1, an empty one resets it to 0.
                    if ("00".equals(map.get("v_status"))) {
                    	Map<String, Object> retmap = (Map<String, Object>)map.get("v_data");
                    	// Expects v_data to hold a "detail" list. A missing list makes size()
                    	// throw.
                    	List<Map<String, String>> tickList = (List<Map<String, String>>)retmap.get("detail");
                    	if (tickList.size() > 0) {
                    		center_image.setNum(-1);
                        } else {
                    		center_image.setNum(0);
                        }
                    }
                }
                @Override
                public void onFailed(Throwable arg0) {
                    // A failure only shows a toast through the application context and leaves the
                    // badge as it was.
                    HttpUtils.showToast(FrameActivity.this.getApplicationContext(),
                            HttpUtils.getErrMsgStr(arg0.getMessage()));
                }
            });
			
			/*检查是否有已支付状态的短信购票订单*/
			Map<String, Object> params = new TreeMap<String, Object>();
			// This check runs alongside the first one. It only ever sets the badge to -1 and never
			// resets it to 0.
			params.put("v_act", "v_serWinCheck");
			params.put("v_mid", "10001");
			params.put("v_uid", v_uid);
			params.put("v_tel", v_tel);
			String httpUrls = CommonUtil.iterserver+"?"+CommonUtil.getUrl(params);
			HttpUtils.getClient()
			.url(httpUrls)
			.onExecute(new StringCallBack() {
				@Override
				public void onSucceed(String body) {
					Map<String, Object> map = JSON.parseObject(body,new TypeReference<Map<String, Object>>() {});
					if ("00".equals(map.get("v_status"))) {
						Map<String, Object> retmap = (Map<String, Object>)map.get("v_data");
						// toString makes the check hold whether "ishave" arrives as a JSON boolean
						// or as the string "true". Any other value leaves the badge untouched.
						String ishave = retmap.get("ishave").toString();
						if ("true".equals(ishave)) {
							center_image.setNum(-1);
						}
					}
				}
				@Override
				public void onFailed(Throwable arg0) {
					HttpUtils.showToast(FrameActivity.this.getApplicationContext(),
							HttpUtils.getErrMsgStr(arg0.getMessage()));
				}
			});
		}
	}
}
