/*
 * A one-line TextView whose too-long text scrolls without end; it reports itself focused so the
 * marquee runs without real focus.
 */
package com.dalmevo.bjbus.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 走马灯文字：一行，文字过长时一直滚动（不必取得焦点）
 */
public class Marquee extends TextView {

    public Marquee(Context context) {
        this(context, null);
    }

    public Marquee(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee forever.
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
