/*
 * Each request is a new HttpUtils holding one URL. onExecute copies the URL, runs the blocking get
 * on a shared cached pool of daemon threads and posts the outcome to the main looper. get encodes
 * the URL, checks the status and reads the whole body as text. getErrMsgStr turns a failure's
 * message into a user message, and showToast shows it only while a context is present.
 */
package com.quadador.wangfei.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The new version's HTTP client: HttpUtils.getClient().url(URL).onExecute(callback) sends a GET
 * off the main thread and hands the answer's text to callback.onSucceed, or the error to
 * callback.onFailed, on the main thread; onComplete follows either.
 */
public class HttpUtils {

	/**
	 * Milliseconds allowed to connect, and to wait between reads of the answer.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * Pool threads are daemon threads, so a running request never keeps the process alive; idle
	 * threads are reused for later requests.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "HttpUtils");
			thread.setDaemon(true);
			return thread;
		}
	});

	private String url;

	/** A new request. */
	public static HttpUtils getClient() {
		return new HttpUtils();
	}

	public HttpUtils url(String url) {
		this.url = url;
		return this;
	}

	public void onExecute(final ICommCallback<String> callback) {
		// The URL is copied before the task runs, so a later url() call on the same client doesn't
		// change a request already started.
		final String requestUrl = url;
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final String result = get(requestUrl);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// onComplete always runs right after onSucceed or onFailed, in the
							// same main-thread task.
							callback.onSucceed(result);
							callback.onComplete();
						}
					});
				} catch (final Throwable e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onFailed(e);
							callback.onComplete();
						}
					});
				}
			}
		});
	}

	private static String get(String requestUrl) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(encodeUrl(requestUrl)).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("GET");
			int code = conn.getResponseCode();
			// Any status outside 2xx fails with a message starting with "HTTP ", which
			// getErrMsgStr shows as a server error.
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				// The body is decoded as UTF-8 whatever charset the answer declares.
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Percent-encodes (as UTF-8) the spaces and non-ASCII characters that callers leave in their
	 * URLs (names, addresses in Chinese), as Android's own HTTP stack does; the rest stays.
	 */
	private static String encodeUrl(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// Only characters above 0x7e and spaces are encoded; other ASCII, including '%', '?'
			// and '&', is copied as it is, so a space becomes %20 and nothing is encoded twice.
			if (c > 0x7e || c == ' ') {
				int end = i + 1;
				// A high surrogate and the char after it are encoded together, so a character
				// outside the BMP yields its four UTF-8 bytes; i then moves past both.
				if (Character.isHighSurrogate(c) && end < url.length()) {
					end++;
				}
				for (byte b : url.substring(i, end).getBytes("UTF-8")) {
					// b & 0xff turns the signed byte into 0 to 255 so it prints as exactly two hex
					// digits.
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
				i = end - 1;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Shows nothing for a screen that has gone: a tab's getActivity() is null once another tab replaced it. */
	public static void showToast(Context context, String msg) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** What to tell the user about a failed request, from the error's message. */
	public static String getErrMsgStr(String msg) {
		if (msg == null) {
			return "网络连接失败，请检查网络";
		}
		// Timeouts are matched in the lower-cased message; a null message and any other text give
		// the general network failure text.
		String lower = msg.toLowerCase();
		if (lower.contains("timeout") || lower.contains("timed out")) {
			return "连接超时，请稍后重试";
		}
		if (msg.startsWith("HTTP ")) {
			return "服务器异常，请稍后重试";
		}
		return "网络连接失败，请检查网络";
	}
}
