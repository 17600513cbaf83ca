/*
 * Checks that the collective screen loads team lines and that tapping one opens its details. The
 * local configuration is written before the activity starts, and v_swslist gets a one-line reply.
 * Once the list has an adapter, the test checks the request's v_ldata value and follows the click
 * to SWInfoActivity.
 */
package com.quadador.wangfei.product.collective;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.product.business.SWInfoActivity;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class CollectActivityTest {
	@Rule
	public Backend backend = new Backend();

	@Test
	public void teamLinesOpenTheirDetails() {
		BjbusApplication.getUsermap().put("v_uid", "5");
		BjbusApplication.getUsermap().put("v_tel", "13800000000");
		// The "local" preferences hold the configuration JSON under local_string. Committing it
		// before buildActivity makes it readable during setup; the empty group_banner gives the
		// screen a banner value to read.
		RuntimeEnvironment.getApplication().getSharedPreferences("local", 0).edit()
				.putString("local_string", "{\"v_status\":\"00\",\"v_data\":{\"group_banner\":\"\"}}").commit();
		backend.answer("v_swslist", "{\"v_status\":\"00\",\"v_data\":[{\"bid\":\"50\",\"bsloop\":\"亦庄\",\"beloop\":\"国贸\",\"bsn\":\"T1\",\"bprice\":\"7\"}]}");
		CollectActivity a = Robolectric.buildActivity(CollectActivity.class).setup().get();
		final ListView lines = (ListView) a.findViewById(R.id.lv_line);
		// The wait result is not asserted, so a timeout shows up only as a failure in the steps
		// that follow.
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lines.getAdapter() != null;
			}
		});
		assertEquals("|team:1", backend.sent("v_swslist", "v_ldata"));
		lines.performItemClick(lines.getAdapter().getView(0, null, lines), 0, 0);
		Intent info = shadowOf(a).getNextStartedActivity();
		assertEquals(SWInfoActivity.class.getName(), info.getComponent().getClassName());
		// The bid of the single reply row becomes the id extra of the detail intent.
		assertEquals("50", info.getStringExtra("id"));
	}
}
