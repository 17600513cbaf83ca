/*
 * Covers the forum screens with Backend answering each call. WorldActivity shows new badges from
 * two checks and opens six parts. FollowListActivity lists followed lines that open ForumActivity.
 * ForumActivity loads posts, takes a like, pages by the last post id and unfollows through a
 * confirm dialog. text and opened are package-level helpers that WorldPartsTest reuses.
 */
package com.quadador.wangfei.discuss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.product.direct.DirectInfoActivity;
import com.quadador.wangfei.view.pullrefresh.PullToRefreshListView;

import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class ForumTest {
	@Rule
	public Backend backend = new Backend();

	@Before
	public void login() {
		// The usermap is static, and these values must be set before any screen starts.
		BjbusApplication.getUsermap().put("v_uid", "7");
		BjbusApplication.getUsermap().put("v_tel", "13800000000");
	}

	/**
	 * Reads the text of the TextView with this id under v; it throws if the id is missing or the
	 * view is not a TextView.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the class name of the next started activity. Each call consumes that intent, so two
	 * calls see two different starts, and it throws if nothing was started.
	 */
	static String opened(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void hubShowsNewBadgesAndOpensItsParts() {
		backend.answer("v_serWinCheck", "{\"v_status\":\"00\",\"v_data\":{\"ishave\":\"true\"}}");
		backend.answer("v_forumCheck", "{\"v_status\":\"00\",\"v_data\":{\"ishave\":\"false\"}}");
		WorldActivity a = Robolectric.buildActivity(WorldActivity.class).setup().get();
		// Each badge is the second child of the parent that holds its label.
		final ViewGroup service = (ViewGroup) a.findViewById(R.id.tv_fwc).getParent();
		final ViewGroup forum = (ViewGroup) a.findViewById(R.id.tv_follow).getParent();
		// ishave "true" from v_serWinCheck shows the service badge with the text "new".
		assertTrue(Backend.waitFor(() -> service.getChildAt(1).getVisibility() == View.VISIBLE));
		assertEquals("new", ((TextView) service.getChildAt(1)).getText().toString());
		assertTrue(Backend.waitFor(() -> backend.server().requests("v_forumCheck").size() == 1));
		// ishave "false" from v_forumCheck leaves the forum badge at "0" and hidden.
		assertTrue(Backend.waitFor(() -> "0".equals(((TextView) forum.getChildAt(1)).getText().toString())));
		assertEquals(View.GONE, forum.getChildAt(1).getVisibility());

		// ids and screens are matched by index, so each click must start the screen at the same
		// position.
		int[] ids = {R.id.service, R.id.nearline, R.id.own_user, R.id.follow_list, R.id.track, R.id.things};
		Class<?>[] screens = {ServiceWindowActivity.class, CustomActivity.class, OwnUserActivity.class,
				FollowListActivity.class, TracklistAcitivity.class, ThingslistAcitivity.class};
		for (int i = 0; i < ids.length; i++) {
			a.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), opened(a));
		}
	}

	@Test
	public void followedLinesOpenTheirForum() {
		backend.answer("v_wishlist", "{\"v_status\":\"00\",\"v_data\":[{\"type\":\"2\",\"id\":\"12\",\"bid\":\"40\","
				+ "\"name\":\"直达快车\",\"info\":\"天通苑-国贸\",\"views\":\"99\",\"num\":\"3\"}]}");
		FollowListActivity a = Robolectric.buildActivity(FollowListActivity.class).setup().get();
		final ListView list = a.findViewById(R.id.lv_line);
		assertTrue(Backend.waitFor(() -> list.getAdapter() != null));
		// Building the row straight from the adapter keeps the check independent of layout.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("直达快车", text(row, R.id.tv_name));
		assertEquals(View.VISIBLE, row.findViewById(R.id.new_btn).getVisibility());
		list.performItemClick(row, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ForumActivity.class.getName(), next.getComponent().getClassName());
		// The map extra carries the row's bid, 40, not its id, 12.
		assertEquals("40", ((Map<?, ?>) next.getSerializableExtra("map")).get("bid"));
	}

	@Test
	public void forumPostsLoadTakeALikeAndUnfollow() {
		backend.answer("v_forumList", "{\"v_status\":\"00\",\"v_data\":[{\"id\":\"501\",\"content\":\"车很准时\","
				+ "\"addtime\":\"12-01 08:00\",\"uname\":\"小王\",\"love\":\"4\",\"headurl\":\"\"}]}");
		backend.answer("v_forumlike", "{\"v_status\":\"00\"}");
		backend.answer("v_follow", "{\"v_status\":\"00\",\"v_scontent\":\"已取消关注\"}");
		java.util.HashMap<String, Object> followed = new java.util.HashMap<String, Object>();
		followed.put("type", "2");
		followed.put("id", "12");
		followed.put("bid", "40");
		followed.put("name", "直达快车");
		followed.put("info", "天通苑-国贸");
		followed.put("views", "99");
		// bid 40 keys the post list, while id 12 is what the line header opens, as the two checks
		// below show.
		ForumActivity a = Robolectric.buildActivity(ForumActivity.class, new Intent().putExtra("map", followed)).setup().get();
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.lv_main)).getRefreshableView();
		assertTrue(Backend.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0));
		assertEquals("40", backend.sent("v_forumList", "v_bid"));
		assertEquals("直达快车", text(a.findViewById(R.id.li_name), R.id.tv_name));
		a.findViewById(R.id.li_name).performClick();
		Intent line = shadowOf(a).getNextStartedActivity();
		assertEquals(DirectInfoActivity.class.getName(), line.getComponent().getClassName());
		assertEquals("12", line.getStringExtra("bid"));
		View row = list.getChildAt(0);
		assertEquals("车很准时", text(row, R.id.tv_desc));
		row.findViewById(R.id.tv_like).performClick();
		// love 4 becomes 5 once v_forumlike answers "00".
		assertTrue(Backend.waitFor(() -> "5".equals(text(list.getChildAt(0), R.id.tv_like))));
		assertEquals("501", backend.sent("v_forumlike", "v_id"));

		// Registering v_forumList again makes the next page answer with a different post.
		backend.answer("v_forumList", "{\"v_status\":\"00\",\"v_data\":[{\"id\":\"480\",\"content\":\"早班车满员\","
				+ "\"addtime\":\"11-30 08:00\",\"uname\":\"小张\",\"love\":\"0\",\"headurl\":\"\"}]}");
		PullToRefreshListView pull = a.findViewById(R.id.lv_main);
		// An idle scroll state asks for the next page, sending the id of the last loaded post,
		// 501, as v_last.
		pull.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The adapter count reaches 3, with the new page's post at position 1 after the first
		// page's post at 0.
		assertTrue(Backend.waitFor(() -> list.getAdapter().getCount() == 3));
		assertEquals("501", backend.sent("v_forumList", "v_last"));
		assertEquals("早班车满员", text(list.getAdapter().getView(1, null, list), R.id.tv_desc));

		a.findViewById(R.id.tv_follow).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The confirm button is the dialog's R.id.cancel view, labeled 确定.
		TextView confirm = d.findViewById(R.id.cancel);
		assertEquals("确定", confirm.getText().toString());
		confirm.performClick();
		// v_follow is sent with v_state "2"; its answer ends the screen and shows v_scontent as a
		// toast.
		assertTrue(Backend.waitFor(() -> a.isFinishing()));
		assertEquals("2", backend.sent("v_follow", "v_state"));
		assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
	}
}
