/*
 * Calls BaseApplication's network methods against a BackendServer that reads its replies from a
 * temporary directory, then checks the requests the server recorded and what the application kept.
 * The application is started without a network, so its own start-up requests do not mix with the
 * requests each test makes. getInfo is checked for its signed request, for storing a 00 reply in
 * the shared preferences and in Type, and for storing nothing on another status. yzh is checked
 * for reporting an unanswered checkCode request when it is called from a background thread.
 */
package com.dalmevo.bjbus.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = HttpUtilTest.OfflineStart.class)
public class HttpUtilTest {

	/** BaseApplication started without a network, so that its onCreate sends nothing by itself. */
	public static class OfflineStart extends BaseApplication {
		@Override
		public void onCreate() {
			// This is set before super.onCreate so the base start-up already sees no active
			// network.
			shadowOf((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			super.onCreate();
		}
	}

	/**
	 * Each test creates it with its own directory, and stop() shuts it down.
	 */
	private BackendServer server;

	@After
	public void stop() {
		// Settling first lets callbacks still queued by the test finish before the server is
		// stopped.
		Backend.settle();
		// The field stays null if a test failed before starting a server.
		if (server != null) {
			server.stop();
		}
	}

	/** Idles the main looper, where loopj calls back, until the stand-in has had count requests and a second more. */
	private void idleUntil(int count) throws Exception {
		// Waits at most five seconds for the request count; if the count is never reached, the
		// loop just ends and the test's own assertions fail.
		long end = System.currentTimeMillis() + 5000;
		while (server.requests("v_alloc").size() < count && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// A further 100 rounds of 10 ms, about one second, give the reply's callback time to run
		// on the main looper after the request was seen.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void getInfoSignsItsRequestAndKeepsTheAnswerInTheSharedPreferences() throws Exception {
		HeldResponses.install();
		String answer = "{\"v_status\":\"00\",\"v_data\":{\"swdgbz\":\"weekdays\",\"wxzftx\":\"pay in 30 min\","
				+ "\"jjrdgbz\":\"holidays\",\"cxstime\":[{\"2024\":[{\"May\":[\"08:00\",\"09:30\"]}]}]}}";
		File data = Files.createTempDirectory("data").toFile();
		// The file is named after the v_alloc action that getInfo sends, so the server has this
		// reply for it.
		File file = new File(data, "v_alloc.json");
		Files.write(file.toPath(), answer.getBytes("UTF-8"));
		server = new BackendServer(data).start();
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();

		app.getInfo();
		idleUntil(1);
		// The first v_alloc request is checked for its path, merchant id and signature.
		BackendServer.Request request = server.requests("v_alloc").get(0);
		assertEquals("/api/Interface.php", request.path);
		assertEquals("10001", request.param("v_mid"));
		// md5("v_act=v_alloc&v_mid=10001&v_key=YOUR_SIGN_KEY")
		assertEquals("d5bd1269d2fee45b952fcdccd3628765", request.param("v_signMsg"));
		// A 00 reply's v_data lands in two places: swdgbz in the userinfo preferences and wxzftx
		// in the ones Utils returns.
		SharedPreferences prefs = app.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		assertEquals("weekdays", prefs.getString("swdgbz", null));
		assertEquals("pay in 30 min", Utils.getSharedPreferences(app).getString("wxzftx", null));
		// Type.mCurrentDistrictName takes the first time in the nested cxstime list, 08:00 of the
		// two listed.
		assertEquals("08:00", Type.mCurrentDistrictName);
		assertEquals("00", HttpUtil.parseJsonStr(answer).get("v_status"));

		// an answer other than "00" keeps nothing
		prefs.edit().clear().commit();
		// Rewriting the same file changes the reply to the next v_alloc request without restarting
		// the server.
		Files.write(file.toPath(), "{\"v_status\":\"01\",\"v_scontent\":\"busy\"}".getBytes("UTF-8"));
		app.getInfo();
		idleUntil(2);
		// A count of 2 proves the second request was made, so the missing key comes from the 01
		// status and not from a skipped call.
		assertEquals(2, server.requests("v_alloc").size());
		assertFalse(prefs.contains("swdgbz"));
	}

	@Test
	public void aFailedLoginStateCheckFromTheStartThreadSaysSo() throws Exception {
		HeldResponses.install();
		server = new BackendServer(Files.createTempDirectory("data").toFile()).start(); // no checkCode answer
		final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		// as onCreate asks for a saved user id
		Thread start = new Thread(() -> app.yzh(app, "42"));
		start.start();
		// The toast can appear after the thread has ended, so the check polls for it.
		start.join();
		assertTrue(Backend.waitFor(() -> "连接超时".equals(ShadowToast.getTextOfLatestToast())));
		// The user id passed to yzh is sent as the uid parameter of checkCode.
		assertEquals("42", server.requests("checkCode").get(0).param("uid"));
	}
}
