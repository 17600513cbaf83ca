/*
 * A Robolectric test builds CalendarLayout with a list of dates, shows March 2024 through
 * setTheDay and reads the month grid's adapter. It checks the leading blank cells and the first
 * day's cell, then clicks grid positions. A blank cell must report nothing, and a day cell reports
 * its zero-padded date to OnDaySelectListener.
 */
package com.quadador.wangfei.view.calender;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dalmevo.bjbus.R;

import java.text.SimpleDateFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class CalendarLayoutTest {
	@Rule
	public Backend backend = new Backend();

	@Test
	public void showsTheGivenMonthAndReportsTheTappedDay() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The second argument is a comma-separated list of dates, here 7 and 8 March; the third is
		// empty.
		CalendarLayout calendar = new CalendarLayout(activity, "2024-3-7,2024-3-8", "");
		final String[] picked = new String[1];
		calendar.setOnDaySelectListener(new CalendarLayout.OnDaySelectListener() {
			public void onDaySelectListener(View v, String selectDay) {
				picked[0] = selectDay;
			}
		});
		// The date given here picks the month the grid shows.
		calendar.setTheDay(new SimpleDateFormat("yyyy-MM-dd").parse("2024-03-07"));
		activity.setContentView(calendar);

		GridView grid = (GridView) calendar.findViewById(R.id.gv_calendar);
		// 1 March 2024 is a Friday: five blank cells, then 31 days
		assertEquals(36, grid.getAdapter().getCount());
		// Position 5, right after the five blanks, holds day 1.
		View first = grid.getAdapter().getView(5, null, grid);
		assertEquals("1", ((TextView) first.findViewById(R.id.tv_calendar_day)).getText().toString());

		// Position 2 is a blank cell, so the listener is not called. Position 11 is day 7 (five
		// blanks plus six days), and it is reported as 2024-03-07.
		grid.performItemClick(null, 2, 2);
		assertEquals(null, picked[0]);
		grid.performItemClick(null, 11, 11);
		assertEquals("2024-03-07", picked[0]);
	}
}
