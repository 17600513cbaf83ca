/*
 * Shows one row per article, reading the "short_title" entry of each map into the row's tv_title.
 */
package com.dalmevo.bjbus.business.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalmevo.bjbus.R;

import java.util.List;
import java.util.Map;

/**
 * 文章列表（乘客须知、服务公告）：每行一篇文章的短标题
 */
public class MyAdapter extends BaseAdapter {

    /**
     * Used as given; the adapter reads it live on every getCount and getView.
     */
    private final List<Map<String, Object>> listmap;
    private final Context context;

    public MyAdapter(List<Map<String, Object>> listmap, Context context) {
        this.listmap = listmap;
        this.context = context;
    }

    @Override
    public int getCount() {
        return listmap.size();
    }

    @Override
    public Object getItem(int position) {
        return listmap.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated from bulletin_item only when none is offered for reuse. The title is
        // set every time, and a missing short_title shows as null through String.valueOf.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.bulletin_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(String.valueOf(listmap.get(position).get("short_title")));
        return convertView;
    }
}
