package com.quadador.wangfei.utils;

import android.content.Context;

import java.util.HashMap;

/**
 * The new version's front to the analytics: pages shown, events and the app's resume/pause,
 * handed on to com.bjbus.applog.MobclickAgent as the older version's screens hand them.
 */
public class MobclickAgent {

	public static void onPageStart(String page) {
		com.bjbus.applog.MobclickAgent.onPageStart(page);
	}

	public static void onPageEnd(String page) {
		com.bjbus.applog.MobclickAgent.onPageEnd(page);
	}

	public static void onEvent(Context context, String eventId) {
		com.bjbus.applog.MobclickAgent.onEvent(context, eventId);
	}

	public static void onEvent(Context context, String eventId, HashMap<String, String> map) {
		com.bjbus.applog.MobclickAgent.onEvent(context, eventId, map);
	}

	public static void onResume(Context context) {
		com.bjbus.applog.MobclickAgent.onResume(context);
	}

	public static void onPause(Context context) {
		com.bjbus.applog.MobclickAgent.onPause(context);
	}
}
