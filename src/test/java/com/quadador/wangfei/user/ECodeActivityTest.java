/*
 * Follows a passenger's ride-data change from start to finish. SWOinfoActivity loads order 88 from
 * v_swoinfo and lists its passengers. The edit icon on a row starts ECodeActivity, which fetches
 * that passenger's current data and station list from v_swhinfo, and its confirm button posts
 * v_swhedit. Each answer is registered with the Backend rule before the activity that sends the
 * request is built, because the requests go out during setup. After a successful save, the editor
 * finishes, closes the order screen and starts it again with the same id.
 */
package com.quadador.wangfei.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.quadador.wangfei.user.order.SWOinfoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.Backend;

/** Changing a passenger's ride data (乘车信息修改) from a business-shuttle order's passenger row. */
@RunWith(RobolectricTestRunner.class)
public class ECodeActivityTest {
	@Rule
	public Backend backend = new Backend();

	@Test
	public void changesTheRideDataOfAnOrdersPassenger() {
		Backend.logIn();
		backend.answer("v_swoinfo", "{\"v_status\":\"00\",\"v_data\":{\"oid\":\"88\",\"osn\":\"S88\",\"oprice\":\"20\","
				+ "\"status\":\"已支付\",\"bdate\":\"2026-12\",\"bname\":\"B1\",\"bprice\":\"10\",\"bnum\":\"1\",\"bstime\":\"07:00\","
				+ "\"hstate\":\"1\",\"opay\":\"1\",\"ostyle\":\"2\",\"oblist\":[{\"id\":\"5\",\"obname\":\"王五\",\"obtel\":\"13600136000\","
				+ "\"obcard\":\"10007510123456789\",\"obs\":\"西站\",\"obdate\":\"12月\",\"msg\":\"\"}]}}");
		final SWOinfoActivity order = Robolectric.buildActivity(SWOinfoActivity.class, new Intent().putExtra("id", "88")).setup().get();
		final ListView lv = (ListView) order.findViewById(R.id.lv_pinformation);
		assertTrue(Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null;
			}
		}));
		// Passing a null convertView makes the adapter inflate a fresh row for position 0, the
		// passenger whose id is 5, with its click listeners bound.
		View row = lv.getAdapter().getView(0, null, lv);
		row.findViewById(R.id.li_edithtz).performClick();
		Intent edit = shadowOf(order).getNextStartedActivity();

		backend.answer("v_swhinfo", "{\"v_status\":\"00\",\"v_data\":{\"obname\":\"王五\",\"obtel\":\"13600136000\","
				+ "\"sites\":\"东站,西站\",\"obs\":\"西站\",\"obcard\":\"10007510123456789\"}}");
		// The editor is built from the intent the order screen actually started, so passenger id 5
		// and order id 88 reach the v_swhinfo request through that intent.
		final ECodeActivity a = Robolectric.buildActivity(ECodeActivity.class, edit).setup().get();
		assertTrue(Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "王五".equals(((TextView) a.findViewById(R.id.et_name)).getText().toString());
			}
		}));
		assertEquals("乘车信息修改", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("5", backend.sent("v_swhinfo", "v_obid"));
		assertEquals("88", backend.sent("v_swhinfo", "v_oid"));
		// The sites field, a comma-separated list of two stations, fills the spinner, and the
		// passenger's current station is preselected.
		Spinner station = (Spinner) a.findViewById(R.id.et_station);
		assertEquals("西站", station.getSelectedItem());
		// Confirming with nothing changed is refused with a toast; the v_swhedit answer is only
		// registered after this step.
		a.findViewById(R.id.bt_comfirm).performClick();
		assertEquals("请修改需要维护的乘车信息", ShadowToast.getTextOfLatestToast());

		backend.answer("v_swhedit", "{\"v_status\":\"00\",\"v_scontent\":\"修改成功\"}");
		// Index 0 is the first of the two sites, and that station is what v_parea must then carry.
		station.setSelection(0);
		((EditText) a.findViewById(R.id.et_htz)).setText("10007511123456789");
		// Both the station and the card number now differ from the loaded data, so this confirm
		// goes through to v_swhedit.
		a.findViewById(R.id.bt_comfirm).performClick();
		assertTrue(Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		}));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("东站", backend.sent("v_swhedit", "v_parea"));
		assertEquals("10007511123456789", backend.sent("v_swhedit", "v_pic"));
		assertTrue(order.isFinishing());
		// The editor starts SWOinfoActivity again and passes on the same order id, 88.
		Intent again = shadowOf(a).getNextStartedActivity();
		assertEquals(SWOinfoActivity.class.getName(), again.getComponent().getClassName());
		assertEquals("88", again.getStringExtra("id"));
	}
}
