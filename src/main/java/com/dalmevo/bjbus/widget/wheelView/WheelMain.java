/*
 * Drives the wheels found in a given layout: initPicker sets their ranges and starting items, and
 * getTime reads the current items back as text. Each wheel's item is an index, not a value. Year
 * item 0 is START_YEAR, month and day items are one less than the month and day, and hour and
 * minute items equal their values. Turning the year or month wheel rebuilds the day wheel so that
 * its range matches that month.
 */
package com.dalmevo.bjbus.widget.wheelView;

import android.content.Context;
import android.view.View;

import com.dalmevo.bjbus.R;
import com.quadador.wangfei.view.wheelview.OnWheelChangedListener;
import com.quadador.wangfei.view.wheelview.WheelView;
import com.quadador.wangfei.view.wheelview.adapters.NumericWheelAdapter;

import java.util.Calendar;

/**
 * 日期（及时间）选择：年、月、日滚轮，带时间时另有时、分滚轮。
 * 选中的值由getTime()取得：只选日期时为yyyy-MM-dd，带时间时为yyyy-MM-dd HH:mm
 */
public class WheelMain {

    private static final int START_YEAR = 1990;
    private static final int END_YEAR = 2100;

    private final View view;
    private WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_day;
    private WheelView wv_hours;
    private WheelView wv_mins;
    private boolean hasTime;

    /** 屏幕高度 */
    public int screenheight;

    public WheelMain(View view) {
        this.view = view;
    }

    /** 只选日期，初始为给定的年、月（0起）、日 */
    public void initDateTimePicker(int year, int month, int day) {
        initPicker(year, month, day, 0, 0, false);
    }

    /** 选日期和时间，初始为给定的时刻 */
    protected void initDateTimePicker(int year, int month, int day, int hour, int minute) {
        initPicker(year, month, day, hour, minute, true);
    }

    private void initPicker(int year, int month, int day, int hour, int minute, boolean time) {
        Context context = view.getContext();
        hasTime = time;
        wv_year = (WheelView) view.findViewById(R.id.year);
        wv_year.setViewAdapter(new NumericWheelAdapter(context, START_YEAR, END_YEAR));
        // E.g. year 2024 becomes item 34.
        wv_year.setCurrentItem(year - START_YEAR);

        wv_month = (WheelView) view.findViewById(R.id.month);
        wv_month.setViewAdapter(new NumericWheelAdapter(context, 1, 12));
        wv_month.setCyclic(true);
        // month is 0-based, which matches both the item index and Calendar's months.
        wv_month.setCurrentItem(month);

        wv_day = (WheelView) view.findViewById(R.id.day);
        wv_day.setCyclic(true);
        // This must run before the day's setCurrentItem because it installs the day adapter. On
        // this first call the day wheel has no adapter yet, so the kept index is 0.
        updateDays(context);
        wv_day.setCurrentItem(day - 1);

        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(wheel.getContext());
            }
        };
        wv_year.addChangingListener(listener);
        wv_month.addChangingListener(listener);

        if (hasTime) {
            wv_hours = (WheelView) view.findViewById(R.id.hour);
            wv_hours.setViewAdapter(new NumericWheelAdapter(context, 0, 23));
            wv_hours.setCyclic(true);
            wv_hours.setCurrentItem(hour);
            wv_mins = (WheelView) view.findViewById(R.id.minute);
            wv_mins.setViewAdapter(new NumericWheelAdapter(context, 0, 59));
            wv_mins.setCyclic(true);
            wv_mins.setCurrentItem(minute);
        }
    }

    /** 日滚轮的天数随选中的年、月变化 */
    private void updateDays(Context context) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // c.clear() drops the current time fields so that only the chosen year, the chosen month
        // and day 1 count. E.g. year item 30 with month item 1 gives February 2020, whose maximum
        // is 29.
        c.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
        int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        int current = wv_day.getViewAdapter() == null ? 0 : wv_day.getCurrentItem();
        wv_day.setViewAdapter(new NumericWheelAdapter(context, 1, max));
        // The old day index is clamped to the new range, e.g. the 31st (index 30) becomes the 29th
        // (index 28).
        wv_day.setCurrentItem(Math.min(current, max - 1));
    }

    public String getTime() {
        StringBuilder sb = new StringBuilder();
        sb.append(START_YEAR + wv_year.getCurrentItem()).append("-")
                .append(two(wv_month.getCurrentItem() + 1)).append("-")
                .append(two(wv_day.getCurrentItem() + 1));
        if (hasTime) {
            sb.append(" ").append(two(wv_hours.getCurrentItem())).append(":")
                    .append(two(wv_mins.getCurrentItem()));
        }
        return sb.toString();
    }

    private static String two(int i) {
        // Pads to two digits, e.g. 7 becomes "07", so getTime gives e.g. "2020-02-09 07:05".
        return i < 10 ? "0" + i : String.valueOf(i);
    }
}
