/*
 * The host runner behind the README's start command (not part of the app): it runs the app under
 * Robolectric, its host here, against the backend stand-in on its data folder, starts the
 * manifest's launcher activity (or the one named by -Dapp.activity, with -Dapp.extras="k=v,k=v" as
 * string extras), follows each activity that the screen starts, and prints every screen's visible
 * texts. The user allows every permission the manifest asks for. Run through surefire: mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
	private static final int MAX_SCREENS = 5;

	@Test
	public void run() throws Exception {
		BackendServer server = new BackendServer(new File(System.getProperty("app.data", "stubs/server/data"))).start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			shadowOf(app).grantPermissions(app.getPackageManager()
					.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
			Intent intent = firstIntent();
			for (int screen = 0; intent != null && intent.getComponent() != null && screen < MAX_SCREENS; screen++) {
				Activity activity = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
						.setup().get();
				settle(activity);
				System.out.println("=== " + activity.getClass().getName());
				print(activity.getWindow().getDecorView(), "");
				intent = shadowOf(activity).getNextStartedActivity();
			}
			System.out.println("=== requests: " + server.requests());
		} finally {
			server.stop();
		}
	}

	private static Intent firstIntent() {
		String name = System.getProperty("app.activity");
		Intent intent;
		if (name == null || name.isEmpty()) {
			intent = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		} else {
			intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
		}
		String extras = System.getProperty("app.extras", "");
		for (String pair : extras.split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return intent;
	}

	/** Lets the screen's network answers and delayed steps (a splash's timer) come in. */
	private static void settle(Activity activity) throws InterruptedException {
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end && shadowOf(activity).peekNextStartedActivity() == null) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(50);
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				System.out.println(indent + text.toString().trim().replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}
}
