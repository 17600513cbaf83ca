package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quadador.wangfei.utils.CommonUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Test rule: the backend stand-in on 127.0.0.1:80 with a fresh data folder that the test fills
 * with answer(name, json); stopped after the test. waitFor idles the main looper until a
 * condition holds (a network answer has come in) or five seconds have passed.
 */
public class Backend extends ExternalResource {
	private File data;
	private BackendServer server;

	@Override
	protected void before() throws Throwable {
		data = Files.createTempDirectory("backend").toFile();
		server = new BackendServer(data).start();
	}

	@Override
	protected void after() {
		server.stop();
	}

	public BackendServer server() {
		return server;
	}

	/** The answer to requests named name (v_act, action or last path name). */
	public Backend answer(String name, String json) {
		try {
			Files.write(new File(data, name + ".json").toPath(), json.getBytes("UTF-8"));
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

	/** A user (v_uid 42) signed in as the login screen leaves them: stored and in the user map. */
	public static void logIn() {
		CommonUtil.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("v_uid", "42").putString("v_tel", "13800138000").commit();
		CommonUtil.getUserInfoForLocal(RuntimeEnvironment.getApplication());
	}

	/** No position yet, as in a freshly started app: CommonUtil forgets its last fix and its client. */
	public static void freshLocation() {
		try {
			for (String name : new String[] {"amapLocation", "locationClient"}) {
				java.lang.reflect.Field f = CommonUtil.class.getDeclaredField(name);
				f.setAccessible(true);
				f.set(null, null);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean waitFor(Callable<Boolean> condition) {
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

	/** Waits until the server has had a request named name. */
	public boolean waitForRequest(final String name) {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !server.requests(name).isEmpty();
			}
		});
	}
}
