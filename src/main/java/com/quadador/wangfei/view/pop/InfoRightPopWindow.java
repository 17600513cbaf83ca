/*
 * Builds a small drop-down menu for one info-list entry, with a detail-or-map item and a share
 * item. The constructor reads the entry's "type" string. That value picks the first item's label
 * and the screen it opens, and it also decides how the share title and URL are built. The entry's
 * own fields live in the inner "map" value, which is passed on to the opened screens.
 * showPopupWindow toggles the menu, showing it as a drop-down under a view or dismissing it if it
 * is already visible.
 */
package com.quadador.wangfei.view.pop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.product.business.SWDetailActivity;
import com.quadador.wangfei.product.direct.DirectMapActivity;
import com.quadador.wangfei.product.train.TrainDetailActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.NumberUtil;

import java.io.Serializable;
import java.util.Map;

//信息列表右侧点击事件
public class InfoRightPopWindow extends PopupWindow {

	private Activity activity;
	private View conentView;
	/**
	 * Entry data from the list: "type" (optional, compared through toString()) and "map", the
	 * entry's field map, which is cast to Serializable for detail screens and to Map for sharing.
	 */
	private Map<String,Object> mapObj;
	private String type;
	
	@SuppressLint("InflateParams")
	public InfoRightPopWindow(final Activity activity, Map<String,Object> mapObj) {
		this.mapObj=mapObj;
		this.activity=activity;
		// The "1" default only affects the label chosen below; both click handlers test mapObj
		// again and skip all type branches when the key is absent.
		if (!mapObj.containsKey("type")) {
			type="1";
		}else {
			type=mapObj.get("type").toString();
		}
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.info_right_popup_dialog, null);
		// Menu width is a third of the display width plus 50 px, using integer division; a 1080 px
		// display gives 1080/3 + 50 = 410 px.
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		this.setContentView(conentView);
		this.setWidth(width / 3 + 50);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// 设置外部可点击
		this.setOutsideTouchable(true);

		
		
		TextView detail=(TextView)conentView.findViewById(R.id.detail);
		TextView tline=(TextView)conentView.findViewById(R.id.tline);	
		LinearLayout liline=(LinearLayout)conentView.findViewById(R.id.liline);	
		
		// Types 1 and 5 label the item as details and type 2 as map; any other type sets no label
		// and hides the views liline and tline instead.
		if ("1".equals(type)) {
			detail.setText("详情");
		}else if ("2".equals(type)) {
			detail.setText("地图");
		}else if("5".equals(type)){
			detail.setText("详情");
		}else {
			liline.setVisibility(LinearLayout.GONE);
			tline.setVisibility(TextView.GONE);
		}
		
		// 刷新状态
		this.update();
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0);
		// 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.AnimationPreview);
	
		// Type 1 opens SWDetailActivity, 2 DirectMapActivity and 5 TrainDetailActivity, each with
		// the inner map under the "map" extra; other types start nothing.
		detail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mapObj.containsKey("type")) {
					if ("1".equals(mapObj.get("type").toString())) {
						Intent intent=new Intent(InfoRightPopWindow.this.activity,SWDetailActivity.class);
						intent.putExtra("map", (Serializable)mapObj.get("map"));
						InfoRightPopWindow.this.activity.startActivity(intent);
					}else if ("2".equals(mapObj.get("type").toString())) {
						Intent intent=new Intent(InfoRightPopWindow.this.activity,DirectMapActivity.class);
						intent.putExtra("map", (Serializable)mapObj.get("map"));
						InfoRightPopWindow.this.activity.startActivity(intent);
					}else if ("5".equals(mapObj.get("type").toString())) {
						Intent intent=new Intent(InfoRightPopWindow.this.activity,TrainDetailActivity.class);
						intent.putExtra("map", (Serializable)mapObj.get("map"));
						InfoRightPopWindow.this.activity.startActivity(intent);
					}
				}
			
			}
		});
		TextView share=(TextView)conentView.findViewById(R.id.share);
		// For types 1 to 5 the URL is sharserver + "?a=goods&b=<type>&c=<entry id>", plus a d
		// parameter when a user id exists; type 2 with id 17 and no user gives sharserver +
		// "?a=goods&b=2&c=17".
		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent Intent=new Intent();
				Intent.setClass(activity, SharePopupWindow.class);
				if (mapObj.containsKey("type")) {
					if ("1".equals(mapObj.get("type").toString())) {
						Map<String,Object> map=(Map<String,Object>)mapObj.get("map");
						// v_uid comes from the application's user map; d is added only when it is
						// non-null and non-empty, and it holds the id passed through
						// NumberUtil.getBase64.
						String uid=(String)BjbusApplication.getUsermap().get("v_uid");
						String url=CommonUtil.sharserver+"?a=goods&b=1&c="+map.get("id").toString();
						if (uid!=null&&!"".equals(uid)) {
							url+="&d="+NumberUtil.getBase64(uid);
						}
						// Type 1 titles combine the route name with its stime start time; both
						// keys must be present because toString() is called on them.
						Intent.putExtra("name", "定制公交商务班车："+map.get("name").toString()+"("+map.get("stime").toString()+"发车)");
						Intent.putExtra("url",url);
					}else if ("2".equals(mapObj.get("type").toString())) {
						Map<String,Object> map=(Map<String,Object>)mapObj.get("map");
						String uid=(String)BjbusApplication.getUsermap().get("v_uid");
						String url=CommonUtil.sharserver+"?a=goods&b=2&c="+map.get("id").toString();
						if (uid!=null&&!"".equals(uid)) {
							url+="&d="+NumberUtil.getBase64(uid);
						}
						// Type 2 titles join the start and end areas, sarea and earea, with a
						// dash; these values are concatenated directly, so a missing key shows as
						// "null" rather than throwing.
						Intent.putExtra("name", "定制公交快速直达专线："+map.get("sarea")+"—"+map.get("earea"));
						Intent.putExtra("url",url);
					}else if ("3".equals(mapObj.get("type").toString())) {
						Map<String,Object> map=(Map<String,Object>)mapObj.get("map");
						String uid=(String)BjbusApplication.getUsermap().get("v_uid");
						String url=CommonUtil.sharserver+"?a=goods&b=3&c="+map.get("id").toString();
						if (uid!=null&&!"".equals(uid)) {
							url+="&d="+NumberUtil.getBase64(uid);
						}
						Intent.putExtra("name", "定制公交节假日专线："+map.get("name"));
						Intent.putExtra("url",url);
					}else if ("4".equals(mapObj.get("type").toString())) {
						Map<String,Object> map=(Map<String,Object>)mapObj.get("map");
						String uid=(String)BjbusApplication.getUsermap().get("v_uid");
						String url=CommonUtil.sharserver+"?a=goods&b=4&c="+map.get("id").toString();
						if (uid!=null&&!"".equals(uid)) {
							url+="&d="+NumberUtil.getBase64(uid);
						}
						Intent.putExtra("name", "定制公交休闲旅游专线："+map.get("name"));
						Intent.putExtra("url",url);
					}else if ("5".equals(mapObj.get("type").toString())) {
						Map<String,Object> map=(Map<String,Object>)mapObj.get("map");
						String uid=(String)BjbusApplication.getUsermap().get("v_uid");
						String url=CommonUtil.sharserver+"?a=goods&b=5&c="+map.get("id").toString();
						if (uid!=null&&!"".equals(uid)) {
							url+="&d="+NumberUtil.getBase64(uid);
						}
						Intent.putExtra("name", "定制公交高铁专线："+map.get("name"));
						Intent.putExtra("url",url);
					}
				}
				// The share screen is started on every tap, whether or not a type branch added
				// name and url extras.
				InfoRightPopWindow.this.activity.startActivity(Intent);
				// The menu is visible at this point, so this call dismisses it.
				showPopupWindow(conentView);
			}
		});
	}

	/**
	 * Shows the menu below parent, shifted right by half of parent's layout-params width and 18 px
	 * down. If parent's width is MATCH_PARENT (-1) or WRAP_CONTENT (-2), that shift is 0 or -1
	 * rather than half the drawn width.
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			// 以下拉方式显示popupwindow
			this.showAsDropDown(parent, parent.getLayoutParams().width/2,18);	
		} else {
			this.dismiss();
		}
	}
}
