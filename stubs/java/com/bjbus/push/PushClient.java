/*
 * Stand-in for push delivery (a push server and its device channel, which can't be had here).
 * No push SDK is named by the app's code: this is the smallest channel that
 * com.quadador.wangfei.service.PushServer listens on. Nothing is delivered unless a run or a
 * test calls deliver(message) with the message's JSON text.
 */
package com.bjbus.push;

public class PushClient {

	public interface Listener {
		void onMessage(String message);
	}

	private static Listener listener;

	/** The receiver of delivered messages; null stops delivery. */
	public static synchronized void setListener(Listener l) {
		listener = l;
	}

	/** Hands a message to the listener; false when no one listens. */
	public static boolean deliver(String message) {
		Listener l;
		synchronized (PushClient.class) {
			l = listener;
		}
		if (l == null) {
			return false;
		}
		l.onMessage(message);
		return true;
	}
}
