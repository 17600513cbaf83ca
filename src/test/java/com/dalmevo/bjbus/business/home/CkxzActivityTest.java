/*
 * Robolectric test that each notes entry point opens the notes list asking app_article for its own
 * type. It covers three rows on the article page and two cells in the home grids.
 */
package com.dalmevo.bjbus.business.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.business.user.ArticleActivity;
import com.dalmevo.bjbus.util.HeldResponses;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class CkxzActivityTest {
	@Rule
	public Backend backend = new Backend();

	/** The type= that the notes list opened by from's last start asks for. */
	private String typeAsked(Activity from) {
		// Counting the requests first lets repeated calls find the request made by this particular
		// launch, at index before.
		final int before = backend.server().requests("app_article").size();
		// The intent the click started is replayed into a real CkxzActivity, since Robolectric
		// only records started activities.
		Robolectric.buildActivity(CkxzActivity.class, shadowOf(from).getNextStartedActivity()).setup();
		assertTrue(Backend.waitFor(() -> backend.server().requests("app_article").size() > before));
		return backend.server().requests("app_article").get(before).param("type");
	}

	/** Each notes row of the user centre's article page and of the home grids asks for its own line's list. */
	@Test
	public void eachNotesRowAsksForItsOwnList() {
		HeldResponses.install();
		// The canned answer is shared by every launch; only the type parameter differs.
		backend.answer("app_article", "[{'short_title':'春节停运','url':'news.php?id=8'}]");
		ArticleActivity articles = Robolectric.buildActivity(ArticleActivity.class).setup().get();
		articles.findViewById(R.id.swbc_ckxz).performClick();
		assertEquals("2", typeAsked(articles));
		articles.findViewById(R.id.kszd_ckxz).performClick();
		assertEquals("1", typeAsked(articles));
		articles.findViewById(R.id.jjrzx_fwgg).performClick();
		assertEquals("4", typeAsked(articles));

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The fragment is attached to a plain FragmentActivity, and the pending transaction runs
		// at once so its views exist for findViewById.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		((GridView) host.findViewById(R.id.searchm_gv)).performItemClick(null, 3, 3);
		assertEquals("0", typeAsked(host));
		((GridView) host.findViewById(R.id.searchm_xxlyzx)).performItemClick(null, 2, 2);
		assertEquals("1", typeAsked(host));
	}
}
