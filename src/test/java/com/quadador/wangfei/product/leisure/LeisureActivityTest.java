/*
 * Walks the leisure travel flow under Robolectric. Choosing a class reloads the product list, a
 * product opens its detail page, the calendar returns a bookable day, and the order page sends the
 * ticket counts and moves on to a web page. Android does not start the screens here: each test
 * reads the Intent a screen started, builds the next screen from it, and hands results back with
 * receiveResult.
 */
package com.quadador.wangfei.product.leisure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.frame.WebActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/** Leisure travel: classes and list, product, travel day, tickets. */
@RunWith(RobolectricTestRunner.class)
public class LeisureActivityTest {
	@Rule
	public Backend backend = new Backend();

	@Before
	public void classes() {
		// The shared user map is filled before any screen is built, so requests sent during setup
		// can carry a user.
		BjbusApplication.getUsermap().put("v_uid", "5");
		BjbusApplication.getUsermap().put("v_tel", "13800000000");
		backend.answer("v_lyclass", "{\"v_status\":\"00\",\"v_data\":[{\"id\":\"1\",\"name\":\"郊区游\"},{\"id\":\"2\",\"name\":\"古镇游\"}]}");
		backend.answer("v_lylist", "{\"v_status\":\"00\",\"v_data\":[{\"id\":\"21\",\"name\":\"古北水镇\",\"price\":\"99\",\"photo\":\"\"}]}");
	}

	static Intent next(Activity a, Class<?> screen) {
		// getNextStartedActivity removes the Intent from Robolectric's queue, so each call sees
		// the next start. If nothing was started it returns null, and the class check below throws
		// a NullPointerException.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private LeisureActivity list() {
		final LeisureActivity a = Robolectric.buildActivity(LeisureActivity.class).setup().get();
		assertTrue(Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) a.findViewById(R.id.leisure_line)).getAdapter() != null;
			}
		}));
		return a;
	}

	@Test
	public void classChosenListsItsProducts() {
		LeisureActivity a = list();
		// With no choice made yet, the list is requested for the first class, id 1.
		assertEquals("1", backend.sent("v_lylist", "v_id"));
		assertEquals("郊区游", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		a.findViewById(R.id.tv_title).performClick();
		ListView classes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_list);
		// Position 1 is the second class, 古镇游 with id 2. The reload is asynchronous, so the test
		// waits on the id that was sent rather than on the title.
		classes.performItemClick(classes.getAdapter().getView(1, null, classes), 1, 1);
		assertTrue(Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "2".equals(backend.sent("v_lylist", "v_id"));
			}
		}));
		assertEquals("古镇游", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		ListView lines = (ListView) a.findViewById(R.id.leisure_line);
		// Tapping the row's image, not the row itself, opens the product with its id 21.
		lines.getAdapter().getView(0, null, lines).findViewById(R.id.image_preview).performClick();
		assertEquals("21", next(a, LeiInfoActivity.class).getStringExtra("id"));
	}

	@Test
	public void dayChosenAndTicketsOrdered() {
		// the calendar opens on this month; a bookable day on the 15th
		java.util.Calendar first = java.util.Calendar.getInstance();
		first.set(java.util.Calendar.DAY_OF_MONTH, 1);
		// Calendar.MONTH counts from 0, hence the +1. The month is not zero-padded, so the key has
		// the form year-month-15, which is the key used in tq_infos below.
		String day = first.get(java.util.Calendar.YEAR) + "-" + (first.get(java.util.Calendar.MONTH) + 1) + "-15";
		// DAY_OF_WEEK is 1 for Sunday, so the 1st comes after DAY_OF_WEEK - 1 leading cells and
		// the 15th is 14 cells later. For a month that starts on a Wednesday this gives 3 + 14 =
		// 17.
		int cell = first.get(java.util.Calendar.DAY_OF_WEEK) - 1 + 14;
		LeisureActivity.instance = null; // the product opened from a link: no list underneath
		backend.answer("v_lyinfo", "{\"v_status\":\"00\",\"v_data\":{\"id\":\"21\",\"name\":\"古北水镇\",\"photo\":\"\",\"codeid\":\"1\","
				+ "\"ocprice\":\"99\",\"oxprice\":\"50\",\"olprice\":\"60\",\"schedule\":\"<p>一日</p>\",\"guide\":\"\",\"minclude\":\"\",\"yhxx\":\"\","
				+ "\"sposition\":\"\",\"simg\":\"\",\"remind\":\"\",\"binfo\":\"\",\"xlbz\":\"\",\"tq_infos\":{\"" + day + "\":{\"t_p_id\":\"t9\"}}}}");
		backend.answer("v_follow", "{\"v_status\":\"01\"}");
		final LeiInfoActivity info = Robolectric.buildActivity(LeiInfoActivity.class, new Intent().putExtra("id", "21")).setup().get();
		assertTrue(Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "古北水镇".equals(((TextView) info.findViewById(R.id.tv_linename)).getText().toString());
			}
		}));
		// The adult, student and senior prices come from ocprice, oxprice and olprice.
		assertEquals("成人：￥99   学生：￥50   老人：￥60", ((TextView) info.findViewById(R.id.tv_price)).getText().toString());

		info.findViewById(R.id.ll_rq).performClick();
		Intent ask = next(info, LeiCalActivity.class);
		// The bookable days reach the calendar as a comma-ended list of the tq_infos keys.
		assertEquals(day + ",", ask.getStringExtra("dates"));
		LeiCalActivity cal = Robolectric.buildActivity(LeiCalActivity.class, ask).setup().get();
		((AdapterView<?>) cal.findViewById(R.id.gv_calendar)).performItemClick(null, cell, cell);
		// The detail page gets result code 30 back through receiveResult, and the 200 ms idle lets
		// the main looper run whatever that delivery posts.
		assertEquals(30, shadowOf(cal).getResultCode());
		shadowOf(info).receiveResult(ask, 30, shadowOf(cal).getResultIntent());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		assertEquals(day, ((TextView) info.findViewById(R.id.tv_date)).getText().toString());

		info.findViewById(R.id.bt_order).performClick();
		final LeiIOActivity order = Robolectric.buildActivity(LeiIOActivity.class, next(info, LeiIOActivity.class)).setup().get();
		order.findViewById(R.id.bt_submit).performClick();
		assertEquals("您还未选择票数", ShadowToast.getTextOfLatestToast());
		// a minus tap at 0 does nothing
		tap(order.findViewById(R.id.bt_jian_lr));
		order.findViewById(R.id.bt_jia_cr).performClick();
		order.findViewById(R.id.bt_jia_xs).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		// One adult at 99 plus one student at 50 gives 149.00; the senior count stays at 0 after
		// the minus tap.
		assertEquals("149.00", ((TextView) order.findViewById(R.id.tv_sumer)).getText().toString());
		backend.answer("v_lysorder", "{\"v_status\":\"00\",\"v_data\":{\"url\":\"http://tour.example/pay?o=1\"}}");
		order.findViewById(R.id.bt_submit).performClick();
		assertTrue(backend.waitForRequest("v_lysorder"));
		// The counts are sent as man, kid and old, and v_tqid is the t_p_id stored under the
		// chosen day.
		assertEquals("man:1|kid:1|old:0", backend.sent("v_lysorder", "v_data"));
		assertEquals("t9", backend.sent("v_lysorder", "v_tqid"));
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return order.isFinishing();
			}
		});
		assertEquals("http://tour.example/pay?o=1", next(order, WebActivity.class).getStringExtra("pramate"));
		assertTrue(info.isFinishing());
	}

	/** A finger's tap: down and up on the view, as the touch reaches it. */
	private static void tap(View v) {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		// Idling 200 ms lets any callback the touch posted run before the caller asserts.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
	}
}
