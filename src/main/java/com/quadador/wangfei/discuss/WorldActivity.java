/*
 * Shows a menu screen whose entries each open a separate activity, and marks two of them with
 * "new" badges based on server checks. onCreate binds the click handlers and attaches BadgeView
 * instances to tv_fwc and tv_follow. onStart then calls yzh each time the screen becomes visible.
 * yzh sends two independent requests, v_serWinCheck and v_forumCheck, and each reply sets one
 * badge from its ishave flag. The badges are created in onCreate, so they already exist when
 * onStart first runs yzh.
 */
package com.quadador.wangfei.discuss;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.view.BadgeView;

import java.util.Map;
import java.util.TreeMap;

public class WorldActivity extends Activity{

	/**
	 * The RtlHardcoded suppression covers the Gravity.RIGHT used to place the badges.
	 */
	@SuppressLint("RtlHardcoded")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.world_index);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				WorldActivity.this.finish();
			}
		});
		service = (LinearLayout)findViewById(R.id.service);
		//客服窗口
		service.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(WorldActivity.this,ServiceWindowActivity.class);
				startActivity(intent);
			}
		});
		nearline = (LinearLayout)findViewById(R.id.nearline);
		nearline.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(WorldActivity.this,CustomActivity.class);
				startActivity(intent);
			}
		});
		own_user = (LinearLayout)findViewById(R.id.own_user);
		own_user.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(WorldActivity.this,OwnUserActivity.class);
				startActivity(intent);
			}
		});
		//讨论大厅
		follow = (LinearLayout)findViewById(R.id.follow_list);
		follow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(WorldActivity.this,FollowListActivity.class);
				startActivity(intent);
			}
		});
		//足迹
		track  = (LinearLayout)findViewById(R.id.track);
		track.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(WorldActivity.this,TracklistAcitivity.class);
				startActivity(intent);
			}
		});
		//物品
		things = (LinearLayout)findViewById(R.id.things);
		things.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(WorldActivity.this,ThingslistAcitivity.class);
				startActivity(intent);
			}
		});
		tv_fwc = (TextView) findViewById(R.id.tv_fwc);
		tv_follow = (TextView) findViewById(R.id.tv_follow);
		// Both badges get the same placement: right-aligned, vertically centred, with the same
		// margin values.
		fwcbadge = new BadgeView(this);
		fwcbadge.setTargetView(tv_fwc);
		fwcbadge.setBadgeGravity(Gravity.RIGHT | Gravity.CENTER);
		fwcbadge.setBadgeMargin(0, 0, 8, 0);
		followbadge = new BadgeView(this);
		followbadge.setTargetView(tv_follow);
		followbadge.setBadgeGravity(Gravity.RIGHT | Gravity.CENTER);
		followbadge.setBadgeMargin(0, 0, 8, 0);
	}
	/**
	 * Calling yzh here rather than in onCreate refreshes the badges each time the user returns
	 * from one of the opened screens.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		yzh();
	}
	// Checks for new service-window and forum content and updates the badges
	public void yzh() {
		String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
		// Nothing is requested when v_uid or v_tel is the empty string. Unlike the track list,
		// there is no redirect to login, and the badges keep their last state.
		if(!"".equals(v_uid)&&!"".equals(v_tel)){
			Map<String, String> params = new TreeMap<String, String>();
			params.put("v_act", "v_serWinCheck");
			params.put("v_mid", "10001");
			params.put("v_uid", v_uid);
			params.put("v_tel", v_tel);
			String v_str = CommonUtil.iterserver + "?"
					+ CommonUtil.getUrl(params);
			// The two requests are not chained, so their callbacks may arrive in either order.
			// Each callback touches only its own badge, so the order does not matter.
			HttpUtils.getClient().url(v_str).onExecute(new StringCallBack() {

				@Override
				public void onFailed(Throwable e) {
					HttpUtils.showToast(WorldActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
				}

				@Override
				public void onSucceed(String s) {
					// Only status "00" changes the badge; any other status leaves it as it is.
					// v_data must then contain ishave: a string form of "true" shows "new", and
					// any other value sets the count to 0.
					Map<String, Object> resultmap = JSON.parseObject(s,new TypeReference<Map<String,Object>>(){});
					if ("00".equals(resultmap.get("v_status"))) {
						Map<String, Object> map = (Map<String, Object>) resultmap.get("v_data");
						if("true".equals(map.get("ishave").toString())){
							fwcbadge.setBadgeCount("new");
						}else{
							fwcbadge.setBadgeCount(0);
						}
					}
				}
			});
			
			// This request uses the same parameters as the first one except v_act, and its reply
			// drives followbadge instead of fwcbadge.
			Map<String, String> params1 = new TreeMap<String, String>();
			params1.put("v_act", "v_forumCheck");
			params1.put("v_mid", "10001");
			params1.put("v_uid", v_uid);
			params1.put("v_tel", v_tel);
			String v_str1 = CommonUtil.iterserver + "?"
					+ CommonUtil.getUrl(params1);
			HttpUtils.getClient().url(v_str1).onExecute(new StringCallBack() {

				@Override
				public void onFailed(Throwable e) {
					HttpUtils.showToast(WorldActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
				}

				@Override
				public void onSucceed(String s) {
					Map<String, Object> resultmap = JSON.parseObject(s,new TypeReference<Map<String,Object>>(){});
					if ("00".equals(resultmap.get("v_status"))) {
						Map<String, Object> map = (Map<String, Object>) resultmap.get("v_data");
						if("true".equals(map.get("ishave").toString())){
							followbadge.setBadgeCount("new");
						}else{
							followbadge.setBadgeCount(0);
						}
					}
				}
			});
		}
	}
	private LinearLayout own_user,service,nearline,follow,track,things;
	private ImageButton leftButton;
	private BadgeView fwcbadge,followbadge;
	private TextView tv_fwc,tv_follow;
}
