/*
 * Checks FrameActivity as the tab host: which fragment each bottom tab puts into R.id.content, the
 * home tab's station suggestion and line search through SearchActivity, and the centre tab's badge
 * that follows the ticket query. Tabs are switched by clicking their layouts and then idling the
 * main looper, because the fragment change only runs there. Backend answers are set before the
 * frame is built, so the requests it makes at start-up find them.
 */
package com.quadador.wangfei.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalmevo.bjbus.R;
import com.quadador.wangfei.product.business.SearchActivity;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.view.NumImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class FrameActivityTest {
	@Rule
	public Backend backend = new Backend();

	/** FrameActivity as WelcomeActivity opens it. */
	private FrameActivity frame() {
		return Robolectric.buildActivity(FrameActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FrameActivity.class)).setup().get();
	}

	/**
	 * Clicks a tab, runs the pending fragment change, and returns the fragment now in R.id.content
	 * after asserting that it is visible.
	 */
	private Fragment tab(FrameActivity frame, int layout) {
		frame.findViewById(layout).performClick();
		// Without idling, the fragment manager would still report the previous tab's fragment.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment shown = frame.getSupportFragmentManager().findFragmentById(R.id.content);
		assertTrue(shown.isVisible());
		return shown;
	}

	/**
	 * Expects the fragment's view to be created and the id to be a TextView; otherwise the cast or
	 * the call throws inside the test.
	 */
	private static String text(Fragment fragment, int id) {
		return ((TextView) fragment.getView().findViewById(id)).getText().toString();
	}

	@Test
	public void theFourTabsEachShowTheirScreen() {
		FrameActivity frame = frame();
		// The home fragment is the one shown at start, before any tab click.
		assertTrue(frame.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MainActivity);

		Fragment shown = tab(frame, R.id.search_layout);
		assertTrue(shown instanceof DtrainActivity);
		assertEquals(frame.getString(R.string.tab_type), text(shown, R.id.tv_title));

		assertTrue(tab(frame, R.id.article_layout) instanceof HelpActivity);

		shown = tab(frame, R.id.center_layout);
		assertTrue(shown instanceof UCenterActivity);
		assertEquals("用户中心", text(shown, R.id.tv_title));
		// signed out: the user center sends the user to the login
		assertEquals(LoginActivity.class.getName(),
				shadowOf(frame).getNextStartedActivity().getComponent().getClassName());

		assertTrue(tab(frame, R.id.main_layout) instanceof MainActivity);
		// Only one fragment remains after going back home, so switching tabs replaces fragments
		// rather than adding them.
		assertEquals(1, frame.getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void theHomeLineSearchSendsTheStationsAndShowsTheLines() {
		// One suggested station with its location; the search later sends that location as the
		// start.
		backend.answer("v_nrstation", "{\"v_status\":\"00\",\"v_data\":[{\"name\":\"西直门\",\"location\":\"116.35,39.94\"}]}");
		backend.answer("v_transfer", "{\"v_status\":\"00\",\"v_data\":[{\"sstation\":\"西直门\",\"estation\":\"国贸\","
				+ "\"linfo\":\"7:30发车\",\"price\":\"8\",\"type\":\"2\",\"id\":\"31\"}]}");
		FrameActivity frame = frame();
		View home = frame.getSupportFragmentManager().findFragmentById(R.id.content).getView();

		((EditText) home.findViewById(R.id.et_swhere)).setText("西直");
		final ListView suggestions = (ListView) home.findViewById(R.id.auto_list);
		assertTrue(Backend.waitFor(() -> suggestions.getAdapter() != null));
		// The suggestion query carries the typed text as v_key.
		assertEquals("西直", backend.sent("v_nrstation", "v_key"));
		// Picking the suggestion stores its location, which is why v_start is a coordinate while
		// v_end stays the typed text 国贸.
		shadowOf(suggestions).performItemClick(0);
		((EditText) home.findViewById(R.id.et_ewhere)).setText("国贸");
		home.findViewById(R.id.bt_cxwhere).performClick();

		Intent search = shadowOf(frame).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		SearchActivity results = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
		final ListView lines = (ListView) results.findViewById(R.id.lv_line);
		assertTrue(Backend.waitFor(() -> lines.getAdapter() != null));
		assertEquals("116.35,39.94", backend.sent("v_transfer", "v_start"));
		assertEquals("国贸", backend.sent("v_transfer", "v_end"));
		// The single v_transfer entry gives exactly one row, showing its start and end station
		// names.
		assertEquals(1, lines.getAdapter().getCount());
		View row = lines.getAdapter().getView(0, null, lines);
		assertEquals("西直门", ((TextView) row.findViewById(R.id.tv_sstation)).getText().toString());
		assertEquals("国贸", ((TextView) row.findViewById(R.id.tv_estation)).getText().toString());
	}

	@Test
	public void theCentreTabDotClearsWhenNoTicketIsLeft() {
		// A signed-in user makes the frame query the ticket count at start.
		Backend.logIn();
		backend.answer("v_serWinCheck", "{\"v_status\":\"00\",\"v_data\":{\"ishave\":\"false\"}}")
				.answer("v_ihticket", "{\"v_status\":\"00\",\"v_data\":{\"detail\":[{\"id\":\"1\"}]}}");
		FrameActivity frame = frame();
		NumImageView dot = (NumImageView) frame.findViewById(R.id.center_image);
		// With one ticket in detail the dot reads -1; with an empty list it reads 0.
		assertTrue(Backend.waitFor(() -> dot.getNum() == -1));
		// The new answer replaces the earlier one for later v_ihticket requests, and going to the
		// main tab queries again.
		backend.answer("v_ihticket", "{\"v_status\":\"00\",\"v_data\":{\"detail\":[]}}");
		frame.findViewById(R.id.main_layout).performClick();
		assertTrue(Backend.waitFor(() -> dot.getNum() == 0));
	}
}
