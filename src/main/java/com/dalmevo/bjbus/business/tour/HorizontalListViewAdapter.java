package com.dalmevo.bjbus.business.tour;

import android.widget.BaseAdapter;

/**
 * 横向列表的适配器类型（旅游页只声明了它）
 */
public abstract class HorizontalListViewAdapter extends BaseAdapter {
}
