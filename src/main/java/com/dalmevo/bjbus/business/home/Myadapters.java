/*
 * Adapter that renders one search_item_new row per map. It shows the route's start and end taken
 * from "goods_name", the "bsn" value in parentheses, and "price" after the ￥ sign. Recycled rows
 * keep their four TextViews in a ViewHolder stored as the view tag.
 */
package com.dalmevo.bjbus.business.home;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalmevo.bjbus.R;

import java.util.List;
import java.util.Map;

class Myadapters extends BaseAdapter {
    private Context context;
    /**
     * Each map needs non-null "goods_name" and "bsn", since toString is called on them; a missing
     * "price" prints as "null".
     */
    private List<Map<String, String>> listmap;

    @Override
    public int getCount() {
        return listmap.size();
    }

    public Myadapters(List<Map<String, String>> listmap, Context context) {
        this.context = context;
        this.listmap = listmap;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.search_item_new, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_lineto = (TextView) convertView
                    .findViewById(R.id.tv_lineto);
            viewHolder.tv_linefrom = (TextView) convertView
                    .findViewById(R.id.tv_linefrom);
            viewHolder.tv_xlh = (TextView) convertView.findViewById(R.id.tv_xlh);
            viewHolder.imageViewicyd = (TextView) convertView.findViewById(R.id.imageViewicyd);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Splits the name on "-": part 0 is the start; the destination is part 3 when there are
        // more than three parts, otherwise part 1. Example: "A-B-C-D" gives A and D, "A-B-C" gives
        // A and B, and "A" leaves the destination blank.
        String[] busname = listmap.get(index).get("goods_name").toString().split("-");

        viewHolder.tv_linefrom.setText(busname[0]);
        if (busname.length > 3) {
            viewHolder.tv_lineto.setText(busname[3]);
        } else if (busname.length > 1) {
            viewHolder.tv_lineto.setText(busname[1]);
        } else {
            viewHolder.tv_lineto.setText("");
        }

        // fromHtml parses markup in "bsn", and string concatenation keeps only its plain text, so
        // any styling is dropped.
        viewHolder.tv_xlh.setText("(" + Html.fromHtml(listmap.get(index).get("bsn").toString()) + ")");


        viewHolder.imageViewicyd.setText("￥" + listmap.get(index).get("price"));

        return convertView;
    }

    private class ViewHolder {
        TextView tv_lineto;
        TextView tv_linefrom;
        TextView tv_xlh;
        TextView imageViewicyd;
    }

}
