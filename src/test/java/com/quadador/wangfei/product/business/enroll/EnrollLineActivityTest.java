/*
 * Drives the line enroll screen through one sign-up. The user map is filled first, so requests
 * carry a user. Canned replies for the line info and the sign-up state are registered before the
 * activity is built with line id 40. The test waits until the button and title have filled, checks
 * that the first v_linesign request was the state query, swaps the reply, and clicks. The second
 * request must turn the button to 已报名 and toast the count from the reply.
 */
package com.quadador.wangfei.product.business.enroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class EnrollLineActivityTest {
	@Rule
	public Backend backend = new Backend();

	@Test
	public void signingUpForARecruitingLine() {
		BjbusApplication.getUsermap().put("v_uid", "5");
		BjbusApplication.getUsermap().put("v_tel", "13800000000");
		backend.answer("v_swinfo", "{\"v_status\":\"00\",\"v_data\":{\"id\":\"40\",\"name\":\"回龙观-中关村\",\"xlbz\":\"\",\"prate\":\"\","
				+ "\"sdistrict\":\"回龙观\",\"edistrict\":\"中关村\",\"dcprice\":\"6\",\"sdate\":\"2024-3-1\",\"edate\":\"2024-3-20\","
				+ "\"yjzxsj\":\"40\",\"stime\":\"07:40\",\"syseats\":\"30\",\"gdesc\":\"<p>招募</p>\","
				+ "\"siteinfo\":[{\"site\":\"回龙观\",\"jhtime\":\"07:40\",\"state\":\"1\"}]}}");
		// The first v_linesign reply reports ishave false, and the screen shows that as the 我要报名
		// button checked below.
		backend.answer("v_linesign", "{\"v_status\":\"00\",\"v_data\":{\"ishave\":\"false\"}}");
		final EnrollLineActivity a = Robolectric.buildActivity(EnrollLineActivity.class, new Intent().putExtra("id", "40")).setup().get();
		final TextView button = (TextView) a.findViewById(R.id.bt_signup);
		assertTrue(Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "我要报名".equals(button.getText().toString()) && "回龙观-中关村".equals(((TextView) a.findViewById(R.id.tv_title)).getText().toString());
			}
		}));
		assertEquals("出发商圈：回龙观", ((TextView) a.findViewById(R.id.tv_sloop)).getText().toString());
		// the layout already says 我要报名: the state query must have been answered before the answer changes
		Backend.settle();
		assertEquals("1", backend.sent("v_linesign", "v_state"));

		// This reply is registered before the click, so the sign-up request gets it, and its num
		// text is what the toast must show.
		backend.answer("v_linesign", "{\"v_status\":\"00\",\"v_data\":{\"num\":\"已有12人报名\"}}");
		button.performClick();
		assertTrue(Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "已报名".equals(button.getText().toString());
			}
		}));
		// The latest v_linesign request carries v_state 2. This tells the sign-up apart from the
		// earlier state query, which sent 1.
		assertEquals("2", backend.sent("v_linesign", "v_state"));
		assertEquals("已有12人报名", ShadowToast.getTextOfLatestToast());
	}
}
