/*
 * Keeps a listener registered with PushClient for as long as the service lives, and turns each
 * message into a notification. onCreate registers the listener and onDestroy clears it.
 * START_STICKY asks the system to recreate a killed service, which registers the listener again.
 * Each message is parsed as a JSON object whose fields become the notification text and the extras
 * of the intent it opens; a message that parses to null is dropped.
 */
package com.quadador.wangfei.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bjbus.push.PushClient;

import java.util.Map;

/**
 * The push service WelcomeActivity starts. It listens for push messages (JSON: title, content,
 * and the type, id and class WelcomeActivity routes by) and shows each as a notification that
 * opens WelcomeActivity with the extras "type", "id" and "class".
 */
public class PushServer extends Service {

	private static final String CHANNEL_ID = "push";
	private static final String WELCOME = "com.quadador.wangfei.frame.WelcomeActivity";

	/**
	 * Grows by one per message and is both the notification id and the PendingIntent request code,
	 * so each message gets its own notification and keeps its own extras instead of replacing the
	 * last one.
	 */
	private int notificationId = 0;

	private final PushClient.Listener listener = new PushClient.Listener() {
		@Override
		public void onMessage(String message) {
			showMessage(message);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		PushClient.setListener(listener);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		PushClient.setListener(null);
		super.onDestroy();
	}

	/**
	 * Started only: binding returns no interface.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void showMessage(String message) {
		Map<String, Object> map = JSON.parseObject(message, new TypeReference<Map<String, Object>>() {
		});
		if (map == null) {
			return;
		}
		// By name: WelcomeActivity compiles only with the whole new version, this service on its own.
		Intent intent = new Intent();
		intent.setClassName(this, WELCOME);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("type", text(map.get("type")));
		intent.putExtra("id", text(map.get("id")));
		intent.putExtra("class", text(map.get("class")));

		notificationId++;
		// FLAG_UPDATE_CURRENT refreshes the extras of a matching pending intent; FLAG_IMMUTABLE,
		// which exists from API 23, stops whoever fires it from changing them.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= 23) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, flags);

		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送消息",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		// Falls back to a system icon when the application declares no icon (icon 0).
		builder.setSmallIcon(getApplicationInfo().icon != 0 ? getApplicationInfo().icon
				: android.R.drawable.stat_notify_chat)
				.setContentTitle(text(map.get("title")))
				.setContentText(text(map.get("content")))
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		manager.notify(notificationId, builder.build());
	}

	/**
	 * Missing fields stay null extras; numbers arrive as their text, so an id of 12 becomes "12".
	 */
	private static String text(Object value) {
		return value == null ? null : value.toString();
	}
}
