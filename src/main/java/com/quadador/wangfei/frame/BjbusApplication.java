/*
 * Extends the base application. onCreate lets the base class start up first and then loads the
 * stored user through CommonUtil. Static accessors share the user map and the update status across
 * the app.
 */
package com.quadador.wangfei.frame;

import com.dalmevo.bjbus.util.BaseApplication;
import com.quadador.wangfei.utils.CommonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The manifest's application class. It is the older BaseApplication (image loader, cache, start-up
 * calls, the static user map) with what the new version reads from it: the signed-in user and the
 * update status.
 */
public class BjbusApplication extends BaseApplication {

	/** "0": no newer version offered (set by CommonUtil.updateVersionYesOrNot). */
	private static String updateStatus = "0";

	@Override
	public void onCreate() {
		super.onCreate();
		CommonUtil.getUserInfoForLocal(this);
	}

	/** The signed-in user: v_uid, v_tel, v_name, v_team ("" when signed out). */
	public static Map<String, String> getUsermap() {
		// Created on demand, so callers always get a map, even before any user is loaded.
		if (usermap == null) {
			usermap = new HashMap<String, String>();
		}
		return usermap;
	}

	public static String getUpdateStatus() {
		return updateStatus;
	}

	public static void setUpdateStatus(String status) {
		updateStatus = status;
	}
}
