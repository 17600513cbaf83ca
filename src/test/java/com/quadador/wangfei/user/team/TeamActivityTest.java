/*
 * Checks the team screens. The menu opens lines, staff and orders. The line list comes from
 * v_teamline, and each row opens the staff and date screens. The date and staff lists are filled
 * without any backend reply. Team orders load from v_dzorder, and a row opens a train info screen.
 * Every click check reads the next started intent from the shadow, which also removes it, so each
 * click is read once.
 */
package com.quadador.wangfei.user.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.product.train.TrainTwoInfoActivity;
import com.quadador.wangfei.user.introduce.AboutUsActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class TeamActivityTest {
	@Rule
	public Backend backend = new Backend();

	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String opened(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void teamMenuOpensLinesStaffAndOrders() {
		// The menu needs no backend answer, because its rows only start activities.
		TeamListActivity a = Robolectric.buildActivity(TeamListActivity.class).setup().get();
		a.findViewById(R.id.rl_line).performClick();
		assertEquals(TeamLineActivity.class.getName(), opened(a));
		a.findViewById(R.id.rl_people).performClick();
		// The staff row opens AboutUsActivity.
		assertEquals(AboutUsActivity.class.getName(), opened(a));
		a.findViewById(R.id.rl_order).performClick();
		assertEquals(TeamOrderActivity.class.getName(), opened(a));
	}

	@Test
	public void companyLinesShowAndOpenStaffAndRides() {
		backend.answer("v_teamline", "{\"v_status\":\"00\",\"v_data\":[{\"name\":\"望京-中关村\",\"price\":\"8\",\"stime\":\"07:30\",\"bsn\":\"B01\"}]}");
		// No user entries are put here, so the "42" uid and the tel below come from Backend.logIn.
		Backend.logIn();
		TeamLineActivity a = Robolectric.buildActivity(TeamLineActivity.class).setup().get();
		final ListView list = a.findViewById(R.id.line_list);
		assertTrue(Backend.waitFor(() -> list.getAdapter() != null));
		// The line request is sent with v_state "1".
		assertEquals("1", backend.sent("v_teamline", "v_state"));
		assertEquals("42", backend.sent("v_teamline", "v_uid"));
		assertEquals("13800138000", backend.sent("v_teamline", "v_tel"));
		View row = row(list, 0);
		assertEquals("望京-中关村", text(row, R.id.tv_name));
		// stime is shown with the prefix "发车时间：".
		assertEquals("发车时间：07:30", text(row, R.id.tv_starttime));
		// Clicks inside a row open TeamPeopleActivity from tv_people and TeamDateActivity from
		// tv_ccxx.
		row.findViewById(R.id.tv_people).performClick();
		assertEquals(TeamPeopleActivity.class.getName(), opened(a));
		row.findViewById(R.id.tv_ccxx).performClick();
		assertEquals(TeamDateActivity.class.getName(), opened(a));
	}

	@Test
	public void ridesByDateAndStaffList() {
		TeamDateActivity d = Robolectric.buildActivity(TeamDateActivity.class).setup().get();
		ListView dates = d.findViewById(R.id.line_list);
		// No answer is registered, so the 30 date rows are built locally.
		assertEquals(30, dates.getAdapter().getCount());
		// The first row is the day 60 days before the current time, in yyyy-MM-dd form, so the
		// expected value is computed the same way.
		String first = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 60 * 86400000L));
		assertEquals(first, text(row(dates, 0), R.id.tv_name));

		TeamPeopleActivity p = Robolectric.buildActivity(TeamPeopleActivity.class).setup().get();
		ListView staff = p.findViewById(R.id.line_list);
		// The staff list also fills locally, with 10 rows. Row 1's phone is shown after "联系电话：".
		assertEquals(10, staff.getAdapter().getCount());
		assertEquals("联系电话：13201132132", text(row(staff, 1), R.id.tv_tel));
	}

	@Test
	public void teamOrdersListAndOpenOne() {
		// Sets the user directly, and the request below must send this uid.
		BjbusApplication.getUsermap().put("v_uid", "7");
		BjbusApplication.getUsermap().put("v_tel", "13800000000");
		backend.answer("v_dzorder", "{\"v_status\":\"00\",\"v_data\":[{\"id\":\"31\",\"osn\":\"T2001\",\"price\":\"80\",\"atime\":\"2026-12-01\",\"status\":\"已支付\"}]}");
		TeamOrderActivity a = Robolectric.buildActivity(TeamOrderActivity.class).setup().get();
		final ListView list = a.findViewById(R.id.line_list);
		assertTrue(Backend.waitFor(() -> list.getAdapter() != null));
		assertEquals("7", backend.sent("v_dzorder", "v_uid"));
		assertEquals("T2001", text(row(list, 0), R.id.et_osn));
		assertEquals("已支付", text(row(list, 0), R.id.tv_status));
		// Tapping an order opens TrainTwoInfoActivity with the row's "id" field (31).
		list.performItemClick(row(list, 0), 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(TrainTwoInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("31", next.getStringExtra("id"));
	}
}
