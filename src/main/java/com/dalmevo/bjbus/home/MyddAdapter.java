/*
 * Feeds the user's orders, each a map of strings, into a ListView. getView reuses rows through a
 * ViewHolder kept in the view's tag. It fills five TextViews from the keys lx, ddh, ddje, xdsj and
 * ddzt of the map at the given position.
 */
package com.dalmevo.bjbus.home;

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
 * 我的订单列表：线路、订单号、金额、下单时间、订单状态
 */
public class MyddAdapter extends BaseAdapter {

    /**
     * Held as given and read on every call, so changes show only after notifyDataSetChanged.
     */
    private final List<Map<String, String>> listmap;
    private final Context context;

    public MyddAdapter(List<Map<String, String>> listmap, Context context) {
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
        ViewHolder holder;
        // Inflation and the five findViewById calls happen only for a new row; a reused row brings
        // its holder in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mydd_item, parent, false);
            holder = new ViewHolder();
            holder.tv_lx = (TextView) convertView.findViewById(R.id.tv_lx);
            holder.tv_ddh = (TextView) convertView.findViewById(R.id.tv_ddh);
            holder.tv_ddje = (TextView) convertView.findViewById(R.id.tv_ddje);
            holder.tv_xdsj = (TextView) convertView.findViewById(R.id.tv_xdsj);
            holder.tv_ddzt = (TextView) convertView.findViewById(R.id.tv_ddzt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, String> map = listmap.get(position);
        // Values are shown exactly as stored, with no formatting: an amount kept as "12.5" appears
        // as 12.5.
        holder.tv_lx.setText(map.get("lx"));
        holder.tv_ddh.setText(map.get("ddh"));
        holder.tv_ddje.setText(map.get("ddje"));
        holder.tv_xdsj.setText(map.get("xdsj"));
        holder.tv_ddzt.setText(map.get("ddzt"));
        return convertView;
    }

    private static class ViewHolder {
        TextView tv_lx, tv_ddh, tv_ddje, tv_xdsj, tv_ddzt;
    }
}
