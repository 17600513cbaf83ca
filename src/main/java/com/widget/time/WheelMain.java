/*
 * Date-time picker that starts on the present moment by passing the current calendar fields to the
 * inherited initDateTimePicker.
 */
package com.widget.time;

import android.content.Context;
import android.view.View;

import java.util.Calendar;

/**
 * 与 com.dalmevo.bjbus.widget.wheelView.WheelMain 是同一个：日期时间选择，初始为当前时刻
 */
public class WheelMain extends com.dalmevo.bjbus.widget.wheelView.WheelMain {

    public WheelMain(View view, Context context) {
        super(view);
    }

    /** 以当前时刻初始化年、月、日、时、分 */
    public void indate() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so December arrives as 11; the picker receives it
        // unchanged.
        initDateTimePicker(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }
}
