/*
 * Tests the help tab and the screens it leads to: the notice list and an article page, the
 * purchase notes, the bulletin list, a web page and the image viewer. Each screen is built by
 * Robolectric from the intent the previous one started, and checks read the WebView's last loaded
 * data or URL through its shadow while waiting on the backend answers that fill them.
 */
package com.quadador.wangfei.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.quadador.wangfei.product.article.ArticleInfoActivity;
import com.quadador.wangfei.product.article.ArticleListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class HelpTabTest {
	@Rule
	public Backend backend = new Backend();

	/**
	 * Returns the HTML last passed to loadDataWithBaseURL, or an empty string before any load, so
	 * waitFor conditions can call contains on it without a null check.
	 */
	private static String page(ArticleInfoActivity info) {
		String data = shadowOf((WebView) info.findViewById(R.id.wv_con)).getLastLoadDataWithBaseURL() == null ? null
				: shadowOf((WebView) info.findViewById(R.id.wv_con)).getLastLoadDataWithBaseURL().data;
		return data == null ? "" : data;
	}

	@Test
	public void noticesAndArticlesAreRead() {
		// A notice of type 2 with id 41, its article body, and a help list whose first entry holds
		// the purchase notes.
		backend.answer("v_articleList", "{'v_status':'00','v_data':[{'id':'41','title':'班车调整','type':'2'}]}")
				.answer("v_webIinfo", "{'v_status':'00','v_data':{'title':'班车调整','content':'<p>改线</p>'}}")
				.answer("v_arthelp", "{'v_status':'00','v_data':[{'list':[{'title':'购票','content':'<p>须知</p>'}]}]}");
		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
		frame.findViewById(R.id.article_layout).performClick();
		// The tab's views exist only once its fragment is attached, so the fwgg click waits for
		// them.
		Backend.waitFor(() -> frame.findViewById(R.id.fwgg) != null);
		frame.findViewById(R.id.fwgg).performClick();
		Intent next = shadowOf(frame).getNextStartedActivity();
		assertEquals(ArticleListActivity.class.getName(), next.getComponent().getClassName());
		ArticleListActivity list = Robolectric.buildActivity(ArticleListActivity.class, next).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_list);
		assertTrue(Backend.waitFor(() -> lv.getAdapter() != null));
		// The notice list is requested with v_type 2.
		assertEquals("2", backend.sent("v_articleList", "v_type"));
		// The row's xlxx view starts the detail screen, passing the row's id 41.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.xlxx).performClick();
		next = shadowOf(list).getNextStartedActivity();
		assertEquals("41", next.getStringExtra("id"));
		ArticleInfoActivity info = Robolectric.buildActivity(ArticleInfoActivity.class, next).setup().get();
		assertTrue(Backend.waitFor(() -> page(info).contains("改线")));
		// The screen title reads 服务公告, not the article's own title 班车调整.
		assertEquals("服务公告", ((TextView) info.findViewById(R.id.tv_title)).getText().toString());

		// Back on the frame, ckxz opens the same info screen, filled from the content of the
		// v_arthelp list.
		frame.findViewById(R.id.ckxz).performClick();
		ArticleInfoActivity notes = Robolectric.buildActivity(ArticleInfoActivity.class,
				shadowOf(frame).getNextStartedActivity()).setup().get();
		assertTrue(Backend.waitFor(() -> page(notes).contains("须知")));
	}

	@Test
	public void bulletinOpensPageAndImageShows() {
		// app_article is answered with a bare array, without the v_status wrapper the other
		// actions use.
		backend.answer("app_article", "[{'short_title':'春节停运','url':'news.php?id=8'}]");
		Intent open = new Intent().putExtra("name", "fwgg").putExtra("type", "1").putExtra("id", "2");
		BulletinActivity bulletin = Robolectric.buildActivity(BulletinActivity.class, open).setup().get();
		ListView lv = (ListView) bulletin.findViewById(R.id.lv_bulletin);
		assertTrue(Backend.waitFor(() -> lv.getAdapter() != null));
		// The list requests id 4, although the intent carries id 2.
		assertEquals("4", backend.server().requests("app_article").get(0).param("id"));
		lv.performItemClick(null, 0, 0);
		Intent next = shadowOf(bulletin).getNextStartedActivity();
		WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
		assertEquals("春节停运", next.getStringExtra("title"));
		// The relative url from the list is loaded against the site's host.
		assertEquals("http://dingzhi.bjbus.com/news.php?id=8",
				shadowOf((WebView) web.findViewById(R.id.wv_con)).getLastLoadedUrl());

		WebActivity pay = Robolectric.buildActivity(WebActivity.class,
				new Intent().putExtra("name", "alpayweb").putExtra("ordersn", "S1")).setup().get();
		String url = shadowOf((WebView) pay.findViewById(R.id.wv_con)).getLastLoadedUrl();
		// The alpayweb name builds a payment URL that holds v_act=v_paliweb and the order number
		// S1 as v_osn.
		assertTrue(url, url.contains("v_act=v_paliweb") && url.contains("v_osn=S1"));

		ImageShowActivity image = Robolectric.buildActivity(ImageShowActivity.class,
				new Intent().putExtra("url", "http://dingzhi.bjbus.com/site/1.png")).setup().get();
		// The viewer fetches the image url itself; waiting for that request shows the load has
		// started.
		assertTrue(backend.waitForRequest("/site/1.png"));
		image.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// A single ACTION_DOWN is enough to finish the viewer.
		assertTrue(image.isFinishing());
	}
}
