/*
 * Builds the user-centre screen as a Fragment and keeps it in step with the login state held in
 * BjbusApplication's user map. onCreateView inflates the layout, wires each row to open a screen,
 * and sends the user to LoginActivity whenever v_uid or v_tel is an empty string at click time.
 * yzh() and show() run on creation and again on every onResume. yzh() fires five asynchronous
 * requests that fill the badges, name, points and sign-in text when their responses arrive, and it
 * sets row visibility from a cached "local" preference. Signing out clears the stored identity and
 * opens the login screen.
 */
package com.quadador.wangfei.frame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.discuss.WorldActivity;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.product.integral.IntegralLogActivity;
import com.quadador.wangfei.product.integral.IntegralRecordActivity;
import com.quadador.wangfei.product.rebate.RebateActivity;
import com.quadador.wangfei.product.ssline.SSLineMapActivity;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.user.PassengerLActivity;
import com.quadador.wangfei.user.UserInfoActivity;
import com.quadador.wangfei.user.introduce.IntroduceActivity;
import com.quadador.wangfei.user.order.OrderListActivity;
import com.quadador.wangfei.user.order.refund.CFRefundActivity;
import com.quadador.wangfei.user.sign.SignCalcActivity;
import com.quadador.wangfei.user.sign.SignListActivity;
import com.quadador.wangfei.user.team.TeamListActivity;
import com.quadador.wangfei.user.ticket.LTTicketActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.view.NumImageView;
import com.quadador.wangfei.zxing.activity.ScanActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Each view field is assigned once in onCreateView; yzh(), show() and the network callbacks write
 * to them later, so both methods must only run after onCreateView has filled them in.
 */
public class UCenterActivity  extends Fragment {
	private TextView tv_title;
	private TextView tv_uname;
	private TextView tv_upoint;
	private TextView tv_login;
	private Button bt_signout;
	private LinearLayout li_uname;
	private RelativeLayout rl_passenger;
	/**
	 * rl_ssgj and rl_team get click listeners only inside yzh(), and only for one specific uid,
	 * not in onCreateView.
	 */
	private RelativeLayout rl_userinfo,rl_userIamage,rl_myorder,rl_myticket,rl_rebate,rl_ckfw,rl_mysign,rl_aboutus,rl_refund,rl_scan,rl_record,rl_integral_log,rl_ssgj,rl_team;
	private ImageView im_head;
	private TextView tv_sign;
	/**
	 * Badge views whose count is set to -1 or 0 by the responses in yzh(); yzh's logged-out branch
	 * resets all three to 0.
	 */
	private NumImageView im_ticket,im_ckfw, im_mysign;

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them after a
	 * configuration change or process restore.
	 */
	public UCenterActivity(){
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A user counts as logged out only when v_uid or v_tel is exactly the empty string; a null
		// value is not equal to "" and so passes this check as logged in.
		String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
		if ("".equals(v_uid) || "".equals(v_tel)) {
			Intent mainIntent = new Intent(getActivity(), LoginActivity.class);
			mainIntent.putExtra("type", "finish");
			// The login screen is started, but the method does not return, so the layout below is
			// still inflated behind it.
			startActivity(mainIntent);
		}

		View view = inflater.inflate(R.layout.frame_user, container, false);
	
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText("用户中心");
		
		im_head = (ImageView) view.findViewById(R.id.im_head);
		tv_uname = (TextView) view.findViewById(R.id.tv_uname);
		tv_upoint = (TextView) view.findViewById(R.id.tv_upoint);
		tv_login = (TextView) view.findViewById(R.id.tv_login);
		// Starts visible; the v_uinfo response in yzh() hides it once the profile has loaded.
		tv_login.setVisibility(View.VISIBLE);
		tv_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent mainIntent = new Intent(UCenterActivity.this.getActivity(), LoginActivity.class);
				mainIntent.putExtra("type", "finish");
				startActivity(mainIntent);
			}
		});

		bt_signout = (Button) view.findViewById(R.id.bt_signout);
		bt_signout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// 清除用户登录信息
				SharedPreferences userinfo = CommonUtil.getSharedPreferences(UCenterActivity.this.getActivity());
				// Overwrites the four identity keys with empty strings, which is the same state
				// the empty-string checks throughout this class read as logged out.
				SharedPreferences.Editor editor = userinfo.edit();
				editor.putString("v_mid", "");
				editor.putString("v_uid", "");
				editor.putString("v_name", "");
				editor.putString("v_tel", "");
				// commit() writes synchronously, so the stored values are already empty before the
				// next call reads from the activity.
				editor.commit();
				
				// Called only after the commit, so any preference values it reads are already the
				// cleared ones.
				CommonUtil.getUserInfoForLocal(UCenterActivity.this.getActivity());

				Intent mainIntent = new Intent(UCenterActivity.this
						.getActivity(), LoginActivity.class);
				// Unlike the other login redirects, this one carries no "type" extra.
				startActivity(mainIntent);
			}
		});
		
		rl_userIamage = (RelativeLayout) view.findViewById(R.id.rl_userIamage);
		// Kept hidden until a successful v_uinfo response in yzh() makes it visible.
		rl_userIamage.setVisibility(View.GONE);
		
		rl_passenger = (RelativeLayout) view.findViewById(R.id.rl_passenger);
		rl_passenger.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reads the user map at click time rather than capturing values from onCreateView,
				// so a login or logout after the view was built is honoured. The handlers below
				// repeat this pattern and differ only in the target activity.
				String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
				String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
				if(!"".equals(v_uid)&&!"".equals(v_tel)){
					Intent mainIntent = new Intent(UCenterActivity.this.getActivity(), PassengerLActivity.class);
					startActivity(mainIntent);
				}else{
					Intent mainIntent = new Intent(UCenterActivity.this.getActivity(), LoginActivity.class);
					mainIntent.putExtra("type", "finish");
					startActivity(mainIntent);
				}
			}
		});

		rl_rebate = (RelativeLayout) view.findViewById(R.id.rl_rebate);
		rl_rebate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
				String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
				if(!"".equals(v_uid)&&!"".equals(v_tel)){
					Intent mainIntent = new Intent(UCenterActivity.this.getActivity(), RebateActivity.class);
					startActivity(mainIntent);
				}else{
					Intent mainIntent = new Intent(UCenterActivity.this.getActivity(), LoginActivity.class);
					mainIntent.putExtra("type", "finish");
					startActivity(mainIntent);
				}
			}
		});
		
		rl_userinfo = (RelativeLayout) view.findViewById(R.id.rl_userinfo);
		rl_userinfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
				String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
				if(!"".equals(v_uid)&&!"".equals(v_tel)){
					Intent mainIntent = new Intent(UCenterActivity.this.getActivity(), UserInfoActivity.class);
					startActivity(mainIntent);
				}else{
					Intent mainIntent = new Intent(UCenterActivity.this.getActivity(), LoginActivity.class);
					mainIntent.putExtra("type", "finish");
					startActivity(mainIntent);
				}
				
			}
		});
		
		li_uname = (LinearLayout) view.findViewById(R.id.li_uname);
		li_uname.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
				String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
				if(!"".equals(v_uid)&&!"".equals(v_tel)){
					Intent mainIntent = new Intent(UCenterActivity.this.getActivity(), UserInfoActivity.class);
					startActivity(mainIntent);
				}else{
					Intent mainIntent = new Intent(UCenterActivity.this.getActivity(), LoginActivity.class);
					mainIntent.putExtra("type", "finish");
					startActivity(mainIntent);
				}
				
			}
		});
		
		rl_myorder = (RelativeLayout) view.findViewById(R.id.rl_myorder);
		rl_myorder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
				String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
				if(!"".equals(v_uid)&&!"".equals(v_tel)){
					Intent mainIntent = new Intent(UCenterActivity.this.getActivity(), OrderListActivity.class);
					startActivity(mainIntent);
				}else{
					Intent mainIntent = new Intent(UCenterActivity.this.getActivity(), LoginActivity.class);
					mainIntent.putExtra("type", "finish");
					startActivity(mainIntent);
				}
			}
		});

		rl_refund = (RelativeLayout) view.findViewById(R.id.rl_refund);
		rl_refund.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
				String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
				if(!"".equals(v_uid)&&!"".equals(v_tel)){
					Intent mainIntent = new Intent(UCenterActivity.this.getActivity(), CFRefundActivity.class);
					startActivity(mainIntent);
				}else{
					Intent mainIntent = new Intent(UCenterActivity.this.getActivity(), LoginActivity.class);
					mainIntent.putExtra("type", "finish");
					startActivity(mainIntent);
				}
			}
		});

		rl_myticket = (RelativeLayout) view.findViewById(R.id.rl_myticket);
		rl_myticket.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
				String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
				if(!"".equals(v_uid)&&!"".equals(v_tel)){
					Intent mainIntent = new Intent(UCenterActivity.this.getActivity(), LTTicketActivity.class);
					startActivity(mainIntent);
				}else{
					Intent mainIntent = new Intent(UCenterActivity.this.getActivity(), LoginActivity.class);
					mainIntent.putExtra("type", "finish");
					startActivity(mainIntent);
				}
			}
		});

		rl_ckfw = (RelativeLayout) view.findViewById(R.id.rl_ckfw);
		rl_ckfw.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
				String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
				if(!"".equals(v_uid)&&!"".equals(v_tel)){
					Intent mainIntent = new Intent(UCenterActivity.this.getActivity(), WorldActivity.class);
					startActivity(mainIntent);
				}else{
					Intent mainIntent = new Intent(UCenterActivity.this.getActivity(), LoginActivity.class);
					mainIntent.putExtra("type", "finish");
					startActivity(mainIntent);
				}
			}
		});

		rl_mysign = (RelativeLayout) view.findViewById(R.id.rl_mysign);
		rl_mysign.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
				String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
				if(!"".equals(v_uid)&&!"".equals(v_tel)){
					Intent mainIntent = new Intent(UCenterActivity.this.getActivity(), SignListActivity.class);
					startActivity(mainIntent);
				}else{
					Intent mainIntent = new Intent(UCenterActivity.this.getActivity(), LoginActivity.class);
					mainIntent.putExtra("type", "finish");
					startActivity(mainIntent);
				}
			}
		});

		// About-us is the only row in onCreateView that opens its screen without a login check.
		rl_aboutus = (RelativeLayout) view.findViewById(R.id.rl_aboutus);
		rl_aboutus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent mainIntent = new Intent(UCenterActivity.this.getActivity(), IntroduceActivity.class);
				startActivity(mainIntent);
			}
		});

		rl_scan = (RelativeLayout) view.findViewById(R.id.rl_scan);
		rl_ssgj = (RelativeLayout) view.findViewById(R.id.rl_ssgj);
		rl_team = (RelativeLayout) view.findViewById(R.id.rl_team);
		// rl_scan is hidden here, and no code in this class makes it visible again, so its
		// listener cannot fire while it stays hidden.
		rl_scan.setVisibility(View.GONE);
		rl_scan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
				String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
				if(!"".equals(v_uid)&&!"".equals(v_tel)){
					Intent mainIntent = new Intent(UCenterActivity.this.getActivity(), ScanActivity.class);
					startActivity(mainIntent);
				}else{
					Intent mainIntent = new Intent(UCenterActivity.this.getActivity(), LoginActivity.class);
					mainIntent.putExtra("type", "finish");
					startActivity(mainIntent);
				}
			}
		});

		rl_record = (RelativeLayout) view.findViewById(R.id.rl_record);
		// Starts hidden; yzh() may reveal it depending on the cached censustel value.
		rl_record.setVisibility(View.GONE);
		rl_record.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
				String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
				if(!"".equals(v_uid)&&!"".equals(v_tel)){
					Intent mainIntent = new Intent(UCenterActivity.this.getActivity(), IntegralRecordActivity.class);
					startActivity(mainIntent);
				}else{
					Intent mainIntent = new Intent(UCenterActivity.this.getActivity(), LoginActivity.class);
					mainIntent.putExtra("type", "finish");
					startActivity(mainIntent);
				}
			}
		});

		rl_integral_log = (RelativeLayout) view.findViewById(R.id.rl_integral_log);
		// Same rule as rl_record: hidden until the censustel check in yzh() allows it.
		rl_integral_log.setVisibility(View.GONE);
		rl_integral_log.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
				String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
				if(!"".equals(v_uid)&&!"".equals(v_tel)){
					Intent mainIntent = new Intent(UCenterActivity.this.getActivity(), IntegralLogActivity.class);
					startActivity(mainIntent);
				}else{
					Intent mainIntent = new Intent(UCenterActivity.this.getActivity(), LoginActivity.class);
					mainIntent.putExtra("type", "finish");
					startActivity(mainIntent);
				}
			}
		});

		// Visibility of the sign-in text follows the same censustel rule as rl_record; its label
		// is set from the issign field of v_uinfo.
		tv_sign = (TextView) view.findViewById(R.id.tv_sign);
		tv_sign.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
				String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
				if(!"".equals(v_uid)&&!"".equals(v_tel)){
					Intent mainIntent = new Intent(UCenterActivity.this.getActivity(), SignCalcActivity.class);
					startActivity(mainIntent);
				}else{
					Intent mainIntent = new Intent(UCenterActivity.this.getActivity(), LoginActivity.class);
					mainIntent.putExtra("type", "finish");
					startActivity(mainIntent);
				}
			}
		});

		im_ticket = (NumImageView) view.findViewById(R.id.im_ticket);
		im_ckfw = (NumImageView) view.findViewById(R.id.im_ckfw);
		im_mysign = (NumImageView) view.findViewById(R.id.im_mysign);

		// Both run only after every view above has been found, because they dereference those
		// fields.
		yzh();
		show();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-running yzh() here refreshes badges and profile each time the fragment returns to the
		// foreground, for example after LoginActivity or a detail screen closes; this means five
		// new requests on every resume.
		yzh();
		show();
		String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
		if(!"".equals(v_uid)&&!"".equals(v_tel)){
			// The comment popup check runs only for a user the empty-string test treats as logged
			// in.
			CommonUtil.isCommentPop(getActivity(), v_uid, v_tel);
		}
	}
	/**
	 * Shows the sign-out button only while both v_uid and v_tel are non-empty, using the same rule
	 * as the click handlers.
	 */
	public void show() {
		String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
		if (!"".equals(v_uid) && !"".equals(v_tel)) {
			bt_signout.setVisibility(View.VISIBLE);
		} else {
			bt_signout.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("unchecked")
	public void yzh() {
		String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
		if (!"".equals(v_uid) && !"".equals(v_tel)) {
			//查询未使用优惠券详情
			Map<String, Object> map = new TreeMap<String, Object>();
			map.put("v_act", "v_ihticket");
			map.put("v_mid", "10001");
			map.put("v_uid", v_uid);
			map.put("v_tel", v_tel);
			String ticketUrl = CommonUtil.iterserver + "?" + CommonUtil.getUrl(map);
			HttpUtils.getClient().url(ticketUrl).onExecute(new StringCallBack() {
				@Override
				public void onFailed(Throwable e) {
					// Failures only show a toast and leave the badge at its previous value.
					HttpUtils.showToast(getContext(), HttpUtils.getErrMsgStr(e.getMessage()));
				}
				@Override
				public void onSucceed(String response) {
					Map<String, Object> retMap = JSON.parseObject(response,new TypeReference<Map<String, Object>>() {});
					// Any status other than "00" is ignored silently, so the badge keeps its last
					// value.
					if ("00".equals(retMap.get("v_status"))) {
						Map<String, Object> dataMap = (Map<String, Object>) retMap.get("v_data");
						List<Map<String,Object>> list = (List<Map<String, Object>>) dataMap.get("detail");
						// For example, two unused entries in detail give size 2 and a count of -1,
						// and an empty list gives 0.
						if (list.size()>0) {
							im_ticket.setNum(-1);
						} else {
							im_ticket.setNum(0);
						}
					}
				}
			});
			Map<String, Object> map1 = new TreeMap<String, Object>();
			map1.put("v_act", "v_serWinCheck");
			map1.put("v_mid", "10001");
			map1.put("v_uid", v_uid);
			map1.put("v_tel", v_tel);
			String url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(map1);
			//查询是否有窗口服务
			HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
				@SuppressWarnings("unchecked")
				@Override
				public void onFailed(Throwable e) {
					HttpUtils.showToast(getContext(), HttpUtils.getErrMsgStr(e.getMessage()));
				}
				@Override
				public void onSucceed(String response) {
					Map<String, Object> retMap = JSON.parseObject(response,new TypeReference<Map<String, Object>>() {});
					if ("00".equals(retMap.get("v_status"))) {
						Map<String, Object> dataMap =(Map<String, Object>) retMap.get("v_data");
						// toString() lets both a JSON boolean true and the string "true" match; a
						// missing ishave key would throw here instead.
						if ("true".equals(dataMap.get("ishave").toString())) {
							im_ckfw.setNum(-1);
						} else {
							im_ckfw.setNum(0);
						}
					}
				}
			});
			
			Map<String, Object> map2 = new TreeMap<String, Object>();
			map2.put("v_act", "v_forumCheck");
			map2.put("v_mid", "10001");
			map2.put("v_uid", v_uid);
			map2.put("v_tel", v_tel);
			String url2 = CommonUtil.iterserver + "?" + CommonUtil.getUrl(map2);
			HttpUtils.getClient().url(url2).onExecute(new StringCallBack() {
				@SuppressWarnings("unchecked")
				@Override
				public void onFailed(Throwable e) {
					HttpUtils.showToast(getContext(), HttpUtils.getErrMsgStr(e.getMessage()));
				}
				@Override
				public void onSucceed(String response) {
					Map<String, Object> retMap = JSON.parseObject(response,new TypeReference<Map<String, Object>>() {});
					if ("00".equals(retMap.get("v_status"))) {
						Map<String, Object> dataMap =(Map<String, Object>) retMap.get("v_data");
						if ("true".equals(dataMap.get("ishave").toString())) {
							// This response writes to im_ckfw, the same badge as the v_serWinCheck
							// request, so whichever of the two callbacks finishes last decides its
							// value.
							im_ckfw.setNum(-1);
						} else {
							im_ckfw.setNum(0);
						}
					}
				}
			});
			Map<String, Object> map3 = new TreeMap<String, Object>();
			map3.put("v_act", "v_mysignCheck");
			map3.put("v_mid", "10001");
			map3.put("v_uid", v_uid);
			map3.put("v_tel", v_tel);
			String url3 = CommonUtil.iterserver + "?" + CommonUtil.getUrl(map3);
			HttpUtils.getClient().url(url3).onExecute(new StringCallBack() {
				@SuppressWarnings("unchecked")
				@Override
				public void onFailed(Throwable e) {
					HttpUtils.showToast(getContext(), HttpUtils.getErrMsgStr(e.getMessage()));
				}
				@Override
				public void onSucceed(String response) {
					Map<String, Object> retMap = JSON.parseObject(response,new TypeReference<Map<String, Object>>() {});
					if ("00".equals(retMap.get("v_status"))) {
						Map<String, Object> dataMap =(Map<String, Object>) retMap.get("v_data");
						if ("true".equals(dataMap.get("ishave").toString())) {
							// Same ishave rule as above, applied to the sign badge.
							im_mysign.setNum(-1);
						} else {
							im_mysign.setNum(0);
						}
					}
				}
			});

			
			// The extra rows depend only on an exact string match of the uid.
			if("5".equals(v_uid)){
				rl_ssgj.setVisibility(View.VISIBLE);
				// A new listener is set on every yzh() call, replacing the previous one, so
				// repeated resumes do not stack handlers.
				rl_ssgj.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent mainIntent = new Intent(UCenterActivity.this.getActivity(), SSLineMapActivity.class);
						startActivity(mainIntent);
					}
				});
				
				rl_team.setVisibility(View.VISIBLE);
				rl_team.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent mainIntent = new Intent(UCenterActivity.this.getActivity(), TeamListActivity.class);
						startActivity(mainIntent);
					}
				});
			}else{
				// Only rl_ssgj is hidden in this branch; rl_team keeps whatever visibility it had
				// before.
				rl_ssgj.setVisibility(View.GONE);
			}
			

			// Mode 0 is MODE_PRIVATE. The JSON read below is what some other code stored under
			// local_string; an empty string means nothing is cached, and the visibility rules are
			// then skipped.
			SharedPreferences local = getActivity().getSharedPreferences("local",0);

			String loclaMap = local.getString("local_string", "");
			if(!"".equals(loclaMap)){
				Map<String, Object> maploc = JSON.parseObject(loclaMap, new TypeReference<Map<String, Object>>(){});
				Map<String, Object> datamap =(Map<String, Object>) maploc.get("v_data");
				// Expects v_data and a censustel entry to be present; if either is missing, this
				// line throws.
				String tels =  datamap.get("censustel").toString();
				// "all" shows the three sign and points entries for every user, and "-1" hides
				// them for every user.
				if("all".equals(tels)){
					rl_record.setVisibility(View.VISIBLE);
					rl_integral_log.setVisibility(View.VISIBLE);
					tv_sign.setVisibility(View.VISIBLE);
				}else if("-1".equals(tels)){
					rl_record.setVisibility(View.GONE);
					rl_integral_log.setVisibility(View.GONE);
					tv_sign.setVisibility(View.GONE);
				}else{
					// v_tel is already known to be non-empty here, so this check only matters if
					// the value is null.
					if(!"".equals(v_tel)&&v_tel!=null){
						// Any other value is matched as a plain substring. With tels "111,222", a
						// v_tel of "222" is found at index 4 and the entries are shown, a v_tel of
						// "333" gives -1 and they are hidden, and a v_tel of "22" would also
						// match.
						int s = tels.indexOf(v_tel);
						if(s==-1){
							rl_record.setVisibility(View.GONE);
							rl_integral_log.setVisibility(View.GONE);
							tv_sign.setVisibility(View.GONE);
						}else{
							rl_record.setVisibility(View.VISIBLE);
							rl_integral_log.setVisibility(View.VISIBLE);
							tv_sign.setVisibility(View.VISIBLE);
						}
					}
				}
			}

			Map<String,Object> param = new TreeMap<String,Object>();
			param.put("v_act","v_uinfo");
			param.put("v_mid","10001");
			param.put("v_uid", v_uid);
			param.put("v_tel", v_tel);
			String infoUrl = CommonUtil.iterserver + "?" + CommonUtil.getUrl(param);
			HttpUtils.getClient().url(infoUrl).onExecute(new StringCallBack() {
				@SuppressWarnings("unchecked")
				@Override
				public void onFailed(Throwable e) {
					HttpUtils.showToast(getContext(),HttpUtils.getErrMsgStr(e.getMessage()));
				}

				@Override
				public void onSucceed(String response) {
					Map<String, Object> retMap = JSON.parseObject(response,new TypeReference<Map<String, Object>>() {});
					if ("00".equals(retMap.get("v_status"))) {
						Map<String, Object> dataMap = (Map<String, Object>) retMap.get("v_data");
						// A missing head key gives null, which is not equal to "" and so reaches
						// toString() below.
						if(!"".equals(dataMap.get("head"))){
							// Universal Image Loader loads the avatar asynchronously into im_head;
							// the empty listener adds no behaviour.
							ImageLoader.getInstance().displayImage(dataMap.get("head").toString(), im_head, new SimpleImageLoadingListener() {});
						}
						tv_uname.setText(dataMap.get("uname").toString());
						// Points are shown as the raw server value followed by the points suffix;
						// uname and points must both be present or toString() throws.
						tv_upoint.setText(dataMap.get("points").toString()+ " 积分");
						// Revealing the profile block and hiding the login text happen only after
						// a successful profile response, so a failed request leaves the logged-out
						// look in place.
						rl_userIamage.setVisibility(View.VISIBLE);
						tv_login.setVisibility(View.GONE);

						//签到
						if("1".equals(dataMap.get("issign"))){
							tv_sign.setText("已签到");
						}else{
							tv_sign.setText("签到");
						}
					}
				}
			});
		} else {
			// Logged-out reset: clears all three badges and restores the login prompt, so a view
			// left over from an earlier session does not keep showing old data.
			im_ckfw.setNum(0);
			im_ticket.setNum(0);
			im_mysign.setNum(0);

			rl_userIamage.setVisibility(View.GONE);
			tv_login.setVisibility(View.VISIBLE);
			tv_sign.setText("签到");
			rl_ssgj.setVisibility(View.GONE);
		}
	}
}
