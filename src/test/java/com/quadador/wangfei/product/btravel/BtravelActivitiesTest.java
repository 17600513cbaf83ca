/*
 * Walks one trip booking through four screens: the trip list, the trip details, the order screen
 * and finally AliPayActivity. Each screen is built from the intent that the one before it started.
 * Backend answers are chained up front and written with single quotes, so the screens must parse
 * that form. The user is signed in before anything is built. An order submitted without a chosen
 * time must be refused with a toast and must send no v_bjiorder request.
 */
package com.quadador.wangfei.product.btravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.quadador.wangfei.pay.alipay.AliPayActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class BtravelActivitiesTest {
	@Rule
	public Backend backend = new Backend();

	@Test
	public void listOpensTripWhoseOrderScreenIsPriced() {
		// answer() returns the Backend, so all five answers are registered in a single chain.
		backend.answer("v_travelbus", "{'v_status':'00','v_data':[{'id':'4','name':'长城一日游','price':'60','oprice':'',"
				+ "'yytime':'8:00','photo':''}]}")
				.answer("v_travelinfo", "{'v_status':'00','v_data':{'id':'4','name':'长城一日游','price':'60','oprice':'80',"
						+ "'sstation':'前门','estation':'八达岭','scenic':'<p>s</p>','photo':'','cxdate':'2030-1-2,','num':'4',"
						+ "'attr':[{'name':'集合','info':'7:00'}]}}")
				.answer("v_ksii", "{'v_status':'00','v_data':{'unit_price':'60','total_price':'60','ticket_price':'80'}}")
				.answer("v_showtraintime", "{'v_status':'00','v_data':[{'name':'7:00','key':'2'},{'name':'9:00','key':'3'}]}")
				.answer("v_bjiorder", "{'v_status':'00','v_data':{'price':'60','oid':'8','osn':'S8','paykey':'k'}}");
		Backend.logIn();
		BtravellistActivity list = Robolectric.buildActivity(BtravellistActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_listview);
		// The list gets its adapter only after the v_travelbus answer arrives, so the test waits
		// for that first.
		assertTrue(Backend.waitFor(() -> lv.getAdapter() != null));
		// performItemClick is given a freshly built row view for item 0, whose id is "4".
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals("4", next.getStringExtra("id"));

		BtravelInfoActivity info = Robolectric.buildActivity(BtravelInfoActivity.class, next).setup().get();
		TextView station = (TextView) info.findViewById(R.id.tv_station);
		// tv_station joins sstation and estation with an arrow, and it is filled only once
		// v_travelinfo has been answered.
		assertTrue(Backend.waitFor(() -> "前门→八达岭".equals(station.getText().toString())));
		// The single attr entry becomes the single row of lv_info.
		assertEquals(1, ((ListView) info.findViewById(R.id.lv_info)).getAdapter().getCount());
		info.findViewById(R.id.bt_order).performClick();
		Intent order = shadowOf(info).getNextStartedActivity();
		assertEquals(BtravelIOActivity.class.getName(), order.getComponent().getClassName());

		BtravelIOActivity io = Robolectric.buildActivity(BtravelIOActivity.class, order).setup().get();
		TextView total = (TextView) io.findViewById(R.id.tv_zj);
		// The total "60" from v_ksii is shown with two decimals and a currency sign.
		assertTrue(Backend.waitFor(() -> "￥60.00".equals(total.getText().toString())));
		assertEquals("4", backend.sent("v_ksii", "v_bid"));
		// The month label comes from the first date in cxdate.
		assertEquals("2030年1月", ((TextView) io.findViewById(R.id.tv_month)).getText().toString());

		LinearLayout times = (LinearLayout) io.findViewById(R.id.vote_list);
		assertTrue(Backend.waitFor(() -> times.getChildCount() == 2));
		// v_date is the cxdate value with its trailing comma dropped.
		assertEquals("2030-1-2", backend.sent("v_showtraintime", "v_date"));
		((RadioGroup) io.findViewById(R.id.rg_dd_zffs)).check(R.id.zfb);
		io.findViewById(R.id.bt_order).performClick();
		assertEquals("请选择乘车时间", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.server().requests("v_bjiorder").isEmpty());
		// Row 1 is the second v_showtraintime entry, whose key "3" is then sent as v_tstate.
		times.getChildAt(1).performClick();
		io.findViewById(R.id.bt_order).performClick();
		// The order screen finishes once v_bjiorder has been answered, so the test waits for that
		// before reading the started intent.
		assertTrue(Backend.waitFor(() -> io.isFinishing()));
		assertEquals("3", backend.sent("v_bjiorder", "v_tstate"));
		Intent pay = shadowOf(io).getNextStartedActivity();
		assertEquals(AliPayActivity.class.getName(), pay.getComponent().getClassName());
	}
}
