/*
 * Adapter whose row count follows the given list, while every row shows the same fixed heading and
 * notice text in ckxz_item; the list's contents are never read. Recycled rows reuse their
 * TextViews through a ViewHolder stored in the view tag.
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

class MyAdapter3 extends BaseAdapter {
    private Context context;
    private List<Map<String, Object>> listmap;

    @Override
    public int getCount() {
        return listmap.size();
    }

    public MyAdapter3(List<Map<String, Object>> listmap, Context context) {
        this.context = context;
        this.listmap = listmap;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the map at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Views are inflated and looked up only for new rows; recycled rows take their holder from
        // the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ckxz_item,
                    null);

            viewHolder = new ViewHolder();
            viewHolder.tv_lineto = (TextView) convertView
                    .findViewById(R.id.tv_lineto);
            viewHolder.tv_item_content = (TextView) convertView
                    .findViewById(R.id.tv_item_content);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The text does not depend on index, so every row is identical.
        viewHolder.tv_lineto
                .setText("即时上车通知公告");
        viewHolder.tv_item_content
                .setText(" 如您有意乘坐上述方向商务班车，可在5月20日前（含20日）继续预订，或在5月23日商务班车开通后通过预订余座的方式继续预订。5月21日、5月22日两天暂停预订。");

        return convertView;
    }

    private class ViewHolder {
        TextView tv_lineto;
        TextView tv_item_content;
    }

}
