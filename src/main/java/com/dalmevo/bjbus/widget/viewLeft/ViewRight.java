/*
 * Adds nothing to ViewLeft. The constructor only passes the context and data through.
 */
package com.dalmevo.bjbus.widget.viewLeft;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 右边菜单的两级选择，与ViewLeft相同（数据为时间段）
 */
public class ViewRight extends ViewLeft {

    public ViewRight(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }
}
