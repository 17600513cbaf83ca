/*
 * Robolectric tests for two wheel popups. Each is shown over a plain activity and its wheels are
 * turned with slow synthetic drags. The test then presses complete or cancel and checks what
 * reaches the listener and whether the popup is still showing. The time picker hands over an HH:mm
 * string; the station popup hands over the chosen station's map.
 */
package com.quadador.wangfei.view.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.quadador.wangfei.view.wheelview.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class WheelPopWindowsTest {
	@Rule
	public Backend backend = new Backend();

	/**
	 * JUnit makes a new instance for every test method, so each test gets a fresh activity whose
	 * decor view anchors the popups.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private View show(PopupWindow pop) {
		// Shown at the bottom of the window; the content view is returned so the tests can find
		// the wheels and buttons.
		pop.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		return pop.getContentView();
	}

	/** A finger drags the wheel by items rows (up: positive) slowly, so it does not fling. */
	private static void turn(WheelView wheel, int items) {
		// The drag treats one row as a fifth of the measured height. With a height of 500 and 7
		// items, dy is -700, and the negative value moves the finger up.
		wheel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int dy = -items * wheel.getMeasuredHeight() / 5;
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 300, moves once 500 ms later and lifts a second after that,
		// keeping the speed too low to fling.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 50, 300 + dy, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 50, 300 + dy, 0));
	}

	@Test
	public void timePickerHandsTheTurnedTimeToItsCaller() {
		TimePickerPopWindow pop = new TimePickerPopWindow(activity);
		final String[] saved = new String[1];
		pop.setOnBirthdayListener(new TimePickerPopWindow.PopTimePicker() {
			public void SaveData(String time) {
				saved[0] = time;
			}
		});
		View view = show(pop);
		// Seven rows up from 00 gives 07.
		turn((WheelView) view.findViewById(R.id.hour), 7);
		// the minutes wheel is cyclic: two rows back from 00 is 58
		turn((WheelView) view.findViewById(R.id.minute), -2);
		// Complete hands the two wheels' values to the listener as HH:mm and dismisses the popup.
		view.findViewById(R.id.data_picker_complete).performClick();
		assertEquals("07:58", saved[0]);
		assertFalse(pop.isShowing());
	}

	@Test
	public void stationPopHandsTheTurnedStationAndStopsAtTheLast() {
		List<Map<String, String>> stations = new ArrayList<Map<String, String>>();
		for (String name : new String[] { "Xizhimen", "Dongzhimen", "Wangjing" }) {
			Map<String, String> station = new HashMap<String, String>();
			station.put("name", name);
			// Ids 1, 2 and 3 come from the list size before each add.
			station.put("id", String.valueOf(stations.size() + 1));
			stations.add(station);
		}
		StationPopWindow pop = new StationPopWindow(activity, stations);
		final List<Map<String, String>> saved = new ArrayList<Map<String, String>>();
		pop.setOnCityListener(new StationPopWindow.PopEduWindow() {
			public void SaveData(Map<String, String> city) {
				saved.add(city);
			}
		});
		View view = show(pop);
		WheelView wheel = (WheelView) view.findViewById(R.id.id_province);
		turn(wheel, 1);
		assertEquals("Dongzhimen", ((TextView) view.findViewById(R.id.cityr_text)).getText().toString());
		// Five more rows would pass the end, but this wheel is not cyclic and stops at the last
		// station.
		turn(wheel, 5);
		assertEquals("Wangjing", ((TextView) view.findViewById(R.id.cityr_text)).getText().toString());

		// Cancel dismisses the popup without calling the listener. Reshowing keeps the turned
		// position, so complete then hands over Wangjing with id 3.
		view.findViewById(R.id.cityr_cancel).performClick();
		assertFalse(pop.isShowing());
		assertEquals(0, saved.size());
		show(pop).findViewById(R.id.cityr_complete).performClick();
		assertEquals("3", saved.get(0).get("id"));
	}
}
