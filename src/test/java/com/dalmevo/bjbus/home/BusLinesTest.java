/*
 * Checks the bus-line screens under Robolectric, with each backend action given a fixed JSON reply
 * through the Backend rule before the screen under test is built. The first test follows the line
 * list from its loaded rows to the line page that one row opens. The second follows a line page
 * from its time buttons to the two booking screens. The third follows the area picker and the
 * keyword search into the list request. Screens load after setup returns, so each check polls with
 * Backend.waitFor or waitForRequest instead of asserting straight away.
 */
package com.dalmevo.bjbus.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.search.SearchActivity;
import com.dalmevo.bjbus.util.HeldResponses;
import com.dalmevo.bjbus.widget.viewLeft.ExpandTabView;
import com.dalmevo.bjbus.widget.viewLeft.ViewLeft;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class BusLinesTest {
	/**
	 * JUnit builds a fresh test object for each test method, so each test gets a new Backend.
	 */
	@Rule
	public Backend backend = new Backend();

	@Test
	public void openLinesListShowsTheLinesAndOpensOne() {
		HeldResponses.install();
		// Two rows are answered. The second one (K2, bgoodsId 8) is the row checked and clicked
		// below, so its values must stay in step with those assertions.
		backend.answer("BLine", "{\"v_llist\":[{\"bgoodsId\":\"7\",\"bsn\":\"K1\",\"bsloop\":\"天通苑\",\"beloop\":\"国贸\",\"price\":\"12\"},"
				+ "{\"bgoodsId\":\"8\",\"bsn\":\"K2\",\"bsloop\":\"回龙观\",\"beloop\":\"中关村\",\"price\":\"10\"}]}");
		backend.answer("BQstate", "{\"v_llist\":{\"朝阳\":[\"望京\",\"国贸\"]}}");
		// as the old home tab's first line button opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusLines.class).putExtra("index", "1");
		BusLines lines = Robolectric.buildActivity(BusLines.class, intent).setup().get();
		final ListView list = (ListView) lines.findViewById(R.id.tab_listview);
		// The rows arrive after setup returns, so the test waits until the adapter holds both
		// answered lines.
		assertTrue(Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
		// The index extra of "1" leads to v_ltype "0" in the BLine request.
		assertEquals("0", backend.sent("BLine", "v_ltype"));
		// Row 1 is built straight from the adapter: bsloop and beloop appear as given, bsn is
		// wrapped as (K2) and price 10 becomes ￥10.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("回龙观", ((TextView) row.findViewById(R.id.tv_linefrom)).getText().toString());
		assertEquals("中关村", ((TextView) row.findViewById(R.id.tv_lineto)).getText().toString());
		assertEquals("(K2)", ((TextView) row.findViewById(R.id.tv_xlh)).getText().toString());
		assertEquals("￥10", ((TextView) row.findViewById(R.id.imageViewicyd)).getText().toString());

		// Clicking position 1 must start the line page for that row's bgoodsId, 8, with type ykxl.
		list.performItemClick(row, 1, 1);
		Intent next = shadowOf(lines).getNextStartedActivity();
		assertEquals(MarkerActivitys.class.getName(), next.getComponent().getClassName());
		assertEquals("8", next.getStringExtra("id"));
		assertEquals("ykxl", next.getStringExtra("type"));
		// the line's page asks for that line
		Robolectric.buildActivity(MarkerActivitys.class, next).setup();
		// The id extra "8" must come back as v_id, which ties the request to the clicked row and
		// not the first one.
		assertTrue(backend.waitForRequest("v_swinfo"));
		assertEquals("8", backend.sent("v_swinfo", "v_id"));
	}

	@Test
	public void linePageBooksThePickedTime() {
		HeldResponses.install();
		// This is the shared tail of both BGInfo replies: the line from 天通苑 to 国贸 with two
		// departures, gids 7 at 07:10 and 8 at 07:40. Only the leading bgoodsId and bstime differ
		// between the two replies.
		String line = "\"bsloop\":\"天通苑\",\"beloop\":\"国贸\",\"brief\":\"\",\"btravel\":\"40\",\"bprice\":\"12\",\"order_num\":\"3\","
				+ "\"bkdate\":\"\",\"bus_start_date\":\"\",\"bus_end_date\":\"\",\"bscommunity\":\"望京\",\"becommunity\":\"国贸\",\"bcalendar\":\"\","
				+ "\"single\":\"1\",\"limit_state\":\"1\",\"limit_day\":{\"1,6\":\"\"},\"limit_day_ex\":{\"1,6\":\"\"},"
				+ "\"timelist\":[{\"gids\":\"7\",\"bstime\":\"07:10\"},{\"gids\":\"8\",\"bstime\":\"07:40\"}]}}";
		// The first reply describes departure 7, which matches the id extra the page opens with.
		backend.answer("BGInfo", "{\"v_llist\":{\"bgoodsId\":\"7\",\"bstime\":\"07:10\"," + line);
		// as 我的订单 opens an order's line
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenLineInfo.class).putExtra("id", "7").putExtra("type", "ykxl");
		final OpenLineInfo page = Robolectric.buildActivity(OpenLineInfo.class, intent).setup().get();
		final TextView time = (TextView) page.findViewById(R.id.tv_startime);
		// The time buttons are found by view ids 7 and 8, the gids of timelist, so finding view 8
		// means the departures are laid out.
		assertTrue(Backend.waitFor(() -> page.findViewById(8) != null));
		// The reply is switched to departure 8 before its button is clicked, so any load after the
		// click sees departure 8's data.
		backend.answer("BGInfo", "{\"v_llist\":{\"bgoodsId\":\"8\",\"bstime\":\"07:40\"," + line);
		page.findViewById(8).performClick();
		assertTrue(Backend.waitFor(() -> "07:40".equals(time.getText().toString())));
		// Going back to 7 leaves the page on 07:10, the departure that the booking checks below
		// rely on.
		page.findViewById(7).performClick();
		assertTrue(Backend.waitFor(() -> "07:10".equals(time.getText().toString())));

		page.findViewById(R.id.bt_ydsyr).performClick();
		// busname is bsloop, then ----, then beloop, followed by the picked start time in
		// parentheses; 天通苑, 国贸 and 07:10 give the string asserted here.
		assertEquals("天通苑----国贸(发车时间: 07:10)", shadowOf(page).getNextStartedActivity().getStringExtra("busname"));
		page.findViewById(R.id.bt_tcyd).performClick();
		// bt_tcyd first shows a choice dialog; item 0 leads to a screen that gets the same
		// busname.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("天通苑----国贸(发车时间: 07:10)", shadowOf(page).getNextStartedActivity().getStringExtra("busname"));
	}

	@Test
	public void pickedAreaAndSearchedWordFilterTheOpenLines() {
		HeldResponses.install();
		// One dzLine row is enough, because this test checks the requests the filters send, not
		// the rows.
		backend.answer("dzLine", "{\"v_llist\":[{\"bgoodsId\":\"7\",\"bsn\":\"K1\",\"bsloop\":\"天通苑\",\"beloop\":\"国贸\",\"price\":\"12\"}]}");
		// There is one area, 朝阳, with two entries; the first, 全部, is what the picker selects
		// below.
		backend.answer("BQstate", "{\"v_llist\":{\"朝阳\":[\"全部\",\"望京\"]}}");
		// as the old home tab's 即时上车 button opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusLinesJssc.class).putExtra("index", "1");
		BusLinesJssc lines = Robolectric.buildActivity(BusLinesJssc.class, intent).setup().get();
		final ExpandTabView tabs = (ExpandTabView) lines.findViewById(R.id.expandtab_view);
		// Waiting for two tabs keeps the popup click from running before the tabs are built.
		assertTrue(Backend.waitFor(() -> tabs.getChildCount() == 2));
		tabs.getChildAt(0).performClick();
		// Clicking the first tab shows a popup whose content is a ViewLeft holding two lists: the
		// areas, then the entries of the picked area.
		ViewLeft area = (ViewLeft) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ListView) area.getChildAt(0)).performItemClick(null, 0, 0); // 朝阳
		((ListView) area.getChildAt(1)).performItemClick(null, 0, 0); // 全部
		// The tab title joins the two picks with a comma.
		assertEquals("朝阳,全部", tabs.getTitle(0));
		// The picks go into v_ldata as |barea:朝阳|bloop:全部|. String.valueOf turns a missing value
		// into "null", so the poll does not throw before the request is sent.
		assertTrue(Backend.waitFor(() -> String.valueOf(backend.sent("dzLine", "v_ldata")).contains("|barea:朝阳|bloop:全部|")));

		lines.findViewById(R.id.rightButton).performClick();
		// The search button starts SearchActivity for a result, and that intent is kept so its
		// answer can be fed back.
		ShadowActivity.IntentForResult search = shadowOf(lines).getNextStartedActivityForResult();
		assertEquals(SearchActivity.class.getName(), search.intent.getComponent().getClassName());
		SearchActivity words = Robolectric.buildActivity(SearchActivity.class, search.intent).setup().get();
		((EditText) words.findViewById(R.id.et_serch)).setText("望京");
		words.findViewById(R.id.iv_sure).performClick();
		// The two activities are built separately, so the search's result code and intent are
		// handed back to the list by hand.
		shadowOf(lines).receiveResult(search.intent, shadowOf(words).getResultCode(), shadowOf(words).getResultIntent());
		// The typed keyword must be the last part of v_ldata, as |keyword:望京.
		assertTrue(Backend.waitFor(() -> String.valueOf(backend.sent("dzLine", "v_ldata")).endsWith("|keyword:望京")));
	}
}
