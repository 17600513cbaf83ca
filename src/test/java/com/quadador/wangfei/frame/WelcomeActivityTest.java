/*
 * Drives the launch screen under Robolectric, with a Backend rule that answers named server
 * actions, and checks which screen launch hands off to. Each test first scripts the v_alloc
 * answer. It then launches WelcomeActivity through start(), which waits for that request, for the
 * answer to be stored in the "local" preferences and for the one-second delay to pass, and finally
 * returns the next started intent. A plain launch must lead to FrameActivity with a filled banner,
 * and goods links must lead to either the direct line screen or its list.
 */
package com.quadador.wangfei.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.banner.ViewFlow;
import com.quadador.wangfei.product.direct.DirectInfoActivity;
import com.quadador.wangfei.product.direct.DirectlistActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	@Rule
	public Backend backend = new Backend();

	/**
	 * Runs before every test, so each launch starts from the same granted permissions and the same
	 * update status.
	 */
	@Before
	public void grantPermissions() {
		// as the user did on an earlier start
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
		// no update offered by an earlier screen of this run
		BjbusApplication.setUpdateStatus("0");
	}

	/** Launches WelcomeActivity with the intent, waits out its second and returns what it started. */
	private Intent start(Intent intent) {
		// setup() drives the activity through create, start and resume, so its startup request is
		// already under way when get() returns.
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
		assertTrue(backend.waitForRequest("v_alloc"));
		// The answer is taken as handled once local_string in the "local" preferences is no longer
		// the empty default.
		assertTrue(Backend.waitFor(() -> !"".equals(welcome.getSharedPreferences("local", 0).getString("local_string", ""))));
		// Advances the main looper clock by one second so the delayed hand-off runs; without this,
		// getNextStartedActivity would find nothing started yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return shadowOf(welcome).getNextStartedActivity();
	}

	@Test
	public void startReachesTheHomeTabShowingTheBanner() {
		// Two banner items: a news item with an id and a details item with an empty id and a
		// ctype, so the banner has to build views for both kinds.
		backend.answer("v_alloc", "{\"v_status\":\"00\",\"v_data\":{\"censustel\":\"-1\",\"banner\":["
				+ "{\"id\":\"1\",\"title\":\"A\",\"img_url\":\"http://portal.transit.example/images/b1.png\",\"type\":\"news\",\"url\":\"\"},"
				+ "{\"id\":\"\",\"title\":\"B\",\"img_url\":\"http://portal.transit.example/images/b2.png\",\"type\":\"details\",\"ctype\":\"1\"}]}}");
		Intent next = start(new Intent(Intent.ACTION_MAIN));
		assertEquals(FrameActivity.class.getName(), next.getComponent().getClassName());

		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class, next).setup().get();
		ViewFlow banner = (ViewFlow) frame.findViewById(R.id.viewflow);
		// A child view shows that the banner adapter was filled from the v_alloc data that
		// FrameActivity received.
		assertTrue(banner.getChildCount() > 0);
		// the first banner's picture is fetched for it
		assertTrue(backend.waitForRequest("/images/b1.png"));
	}

	@Test
	public void aGoodsLinkOpensTheDirectLineOrItsList() {
		// An empty banner list leaves the link alone to decide the next screen.
		backend.answer("v_alloc", "{\"v_status\":\"00\",\"v_data\":{\"banner\":[]}}");
		// class=goods, type=2 and id=7 must lead to DirectInfoActivity, with the link's id carried
		// over as the extra "bid".
		Intent next = start(new Intent(Intent.ACTION_VIEW, Uri.parse("bjbus://open?class=goods&type=2&id=7")));
		assertEquals(DirectInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("7", next.getStringExtra("bid"));
		Robolectric.buildActivity(DirectInfoActivity.class, next).setup();
		assertTrue(backend.waitForRequest("v_zdinfo"));
		// The same id then reaches the server as the v_id parameter of v_zdinfo.
		assertEquals("7", backend.sent("v_zdinfo", "v_id"));

		// The same link with id 0 opens the list screen instead, so id "0" is not treated as a
		// line.
		next = start(new Intent(Intent.ACTION_VIEW, Uri.parse("bjbus://open?class=goods&type=2&id=0")));
		assertEquals(DirectlistActivity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(DirectlistActivity.class, next).setup();
		assertTrue(backend.waitForRequest("v_zdlist"));
	}
}
