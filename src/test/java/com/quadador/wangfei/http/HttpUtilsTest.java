/*
 * Checks HttpUtils against a local BackendServer that answers each v_act from a JSON file of that
 * name in a temporary directory. call() starts a request whose StringCallBack records whether it
 * ran on the main looper, together with the result or "failed". It then pumps the main looper for
 * up to five seconds until one entry arrives. Both a served answer and a connection failure must
 * be delivered on the main thread, and @After stops the server if a test left it running.
 */
package com.quadador.wangfei.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;
import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
	private static final String URL = "http://portal.transit.example/api/Interface.php";
	private BackendServer server;

	@After
	public void stop() {
		Backend.settle();
		if (server != null) {
			server.stop();
		}
	}

	private List<String> call(String url) throws Exception {
		final List<String> got = new ArrayList<String>();
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
			public void onSucceed(String result) {
				// The "true" prefix in the recorded entry means the callback ran on the main
				// looper.
				got.add((Looper.myLooper() == Looper.getMainLooper()) + " " + result);
			}

			public void onFailed(Throwable ex) {
				got.add((Looper.myLooper() == Looper.getMainLooper()) + " failed");
			}
		});
		// If nothing arrives within five seconds, the list comes back empty and the assertion
		// shows "[]".
		long end = System.currentTimeMillis() + 5000;
		while (got.isEmpty() && System.currentTimeMillis() < end) {
			// Callbacks posted to the main looper only run when it is idled, and the sleep gives
			// the request thread time to finish.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return got;
	}

	@Test
	public void answersAndFailuresReachTheMainThread() throws Exception {
		File data = Files.createTempDirectory("data").toFile();
		Files.write(new File(data, "v_swhot.json").toPath(), "{\"v_mcode\":\"00\"}".getBytes("UTF-8"));
		server = new BackendServer(data).start();

		assertEquals("[true {\"v_mcode\":\"00\"}]", call(URL + "?v_act=v_swhot&v_name=北京").toString());
		// The non-ASCII parameter must reach the server with the same value the URL carried.
		assertEquals("北京", server.requests("v_swhot").get(0).param("v_name"));

		// Stopping the server makes the next call fail to connect; nulling the field keeps @After
		// from stopping it a second time.
		server.stop();
		server = null;
		List<String> failed = call(URL + "?v_act=v_swhot");
		assertEquals("[true failed]", failed.toString());
	}
}
