package com.quadador.wangfei.product.rebate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class RebateInfoActivityTest {
	@Rule
	public Backend backend = new Backend();

	@Test
	public void couponIsClaimed() {
		BjbusApplication.getUsermap().put("v_uid", "u1");
		BjbusApplication.getUsermap().put("v_tel", "13800000000");
		// the claim-state check finds nothing (its toast shows it has been answered), then the claim is made
		backend.answer("v_actinfo", "{'v_status':'00','v_data':{'title':'返券','content':'<p>c</p>'}}");
		RebateInfoActivity info = Robolectric.buildActivity(RebateInfoActivity.class, new Intent().putExtra("id", "12")).setup().get();
		assertTrue(Backend.waitFor(() -> ShadowToast.getLatestToast() != null));
		assertEquals("12", backend.sent("v_actinfo", "v_id"));
		Button confirm = (Button) info.findViewById(R.id.bt_confirm);
		assertEquals("领取车票", confirm.getText().toString());
		backend.answer("v_rebatesave", "{'v_status':'00','v_data':{}}");
		confirm.performClick();
		assertTrue(Backend.waitFor(() -> "已领取".equals(confirm.getText().toString())));
		assertEquals("0", backend.sent("v_rebatesave", "v_status"));
	}
}
