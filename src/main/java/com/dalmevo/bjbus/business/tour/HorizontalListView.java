/*
 * A HorizontalScrollView with nothing added; only the constructor used for XML inflation exists.
 */
package com.dalmevo.bjbus.business.tour;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 横向滚动的一排内容
 */
public class HorizontalListView extends HorizontalScrollView {

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
