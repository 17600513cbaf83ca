/*
 * Gives each test a fresh local server and answer folder. answer() writes name.json files that the
 * server serves, and server() and sent() read the requests it recorded. settle() and busy() decide
 * that the app is quiet from live thread stacks and Volley's current requests, both read by
 * reflection. waitFor polls a condition while idling the main looper, and waitForRequest builds on
 * it.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amap.api.location.AMapLocationClient;
import com.android.volley.RequestQueue;
import com.dalmevo.bjbus.util.VolleyTool;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.utils.CommonUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Test rule: the backend stand-in on 127.0.0.1:80 with a fresh data folder that the test fills
 * with answer(name, json). Each test starts with no position and the user map as a freshly
 * started app has them, once the app's start-up requests are answered; after it, every request
 * its app started is answered and handled (settle) before the server stops, so none reaches the
 * next test. Every test class has one, since every app start sends requests. waitFor idles the
 * main looper until a condition holds (a network answer has come in) or five seconds have passed.
 */
public class Backend extends ExternalResource {
	/**
	 * The folder that answer() writes to and the server reads from.
	 */
	private File data;
	private BackendServer server;

	@Override
	protected void before() throws Throwable {
		data = Files.createTempDirectory("backend").toFile();
		// The server starts first, so any request sent during the rest of before() finds it
		// running.
		server = new BackendServer(data).start();
		freshLocation();
		// The location client starts with no fix.
		AMapLocationClient.setFix(null);
		BjbusApplication.getUsermap().clear(); // the user map as a fresh start leaves it
		// Loads whatever user the preferences hold, as a fresh start does.
		CommonUtil.getUserInfoForLocal(RuntimeEnvironment.getApplication());
		settle(); // the app's start-up requests (version check, configuration) and their toasts come first
	}

	@Override
	protected void after() {
		// settle runs inside try so the server stops even when settle throws.
		try {
			settle();
		} finally {
			server.stop();
		}
	}

	public BackendServer server() {
		return server;
	}

	/** The answer to requests named name (v_act, action or last path name). */
	public Backend answer(String name, String json) {
		try {
			// Written beside the answer and moved over it whole: a request reads the old answer or the new one.
			Path next = Files.createTempFile(data.toPath(), name, ".tmp");
			Files.write(next, json.getBytes("UTF-8"));
			Files.move(next, new File(data, name + ".json").toPath(), StandardCopyOption.ATOMIC_MOVE,
					StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return this;
	}

	/** The parameter key of the last request named name, null when none came. */
	public String sent(String name, String key) {
		java.util.List<BackendServer.Request> list = server.requests(name);
		return list.isEmpty() ? null : list.get(list.size() - 1).param(key);
	}

	/** The parameter key of the last request named name that carries the parameter with: a screen may send others of that name. */
	public String sent(String name, String key, String with) {
		java.util.List<BackendServer.Request> list = server.requests(name);
		// Requests without the with parameter are dropped before the last one is taken.
		list.removeIf(r -> r.param(with) == null);
		return list.isEmpty() ? null : list.get(list.size() - 1).param(key);
	}

	/** A user (v_uid 42) signed in as the login screen leaves them: stored and in the user map. */
	public static void logIn() {
		// commit() writes before returning, so the reload below sees the new values.
		CommonUtil.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("v_uid", "42").putString("v_tel", "13800138000").commit();
		CommonUtil.getUserInfoForLocal(RuntimeEnvironment.getApplication());
	}

	/** No position yet, as in a freshly started app: CommonUtil forgets its last fix and its client. */
	public static void freshLocation() {
		try {
			// Both are static fields of CommonUtil, hence the null target when setting them.
			for (String name : new String[] {"amapLocation", "locationClient"}) {
				Field f = CommonUtil.class.getDeclaredField(name);
				f.setAccessible(true);
				f.set(null, null);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean waitFor(Callable<Boolean> condition) {
		// Wall-clock deadline of five seconds. After it passes, one more idle and check mean a
		// reply handled at the last moment still counts.
		long end = System.currentTimeMillis() + 5000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return true;
				}
				Thread.sleep(10);
			}
			shadowOf(Looper.getMainLooper()).idle();
			return condition.call();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Waits until every request the app has started is answered and its answer handled: no thread
	 * is running the app's or a network library's code (three looks, 10 ms apart, with the main
	 * looper idled between them) and Volley holds no request.
	 */
	public static void settle() {
		// Fifteen seconds at most. quiet falls back to 0 on every busy look, and three quiet looks
		// in a row end the wait. The loop sleeps 10 ms after each look. When the time runs out,
		// the method returns without an error.
		long end = System.currentTimeMillis() + 15000;
		try {
			for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; Thread.sleep(10)) {
				shadowOf(Looper.getMainLooper()).idle();
				quiet = busy() ? 0 : quiet + 1;
			}
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		// A last idle handles callbacks the final worker posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean busy() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] stack = t.getValue();
			// Skips the calling thread, threads with no stack and threads sleeping at their top
			// frame.
			if (t.getKey() == Thread.currentThread() || stack.length == 0 || stack[0].getMethodName().equals("sleep")) {
				continue; // a poller between two looks is not a request
			}
			for (StackTraceElement e : stack) {
				// A thread counts as busy when any frame belongs to the app's packages, loopj or
				// Volley's toolbox.
				if (e.getClassName().matches("(com\\.quadador|com\\.dalmevo|com\\.loopj|com\\.android\\.volley\\.toolbox)\\..*")) {
					return true;
				}
			}
		}
		try {
			Field queue = VolleyTool.class.getDeclaredField("mInstance");
			queue.setAccessible(true);
			Object tool = queue.get(null);
			// No VolleyTool instance yet means no queue and nothing pending.
			if (tool == null) {
				return false;
			}
			queue = VolleyTool.class.getDeclaredField("mRequestQueue");
			queue.setAccessible(true);
			Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
			current.setAccessible(true);
			Set<?> requests = (Set<?>) current.get(queue.get(tool));
			// Locks the set as RequestQueue does when adding or finishing requests, so the read
			// sees a consistent size.
			synchronized (requests) {
				return !requests.isEmpty();
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits until the server has had a request named name. */
	public boolean waitForRequest(final String name) {
		// Passes true as soon as the server has recorded a request under that name, with waitFor's
		// five-second limit.
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !server.requests(name).isEmpty();
			}
		});
	}
}
