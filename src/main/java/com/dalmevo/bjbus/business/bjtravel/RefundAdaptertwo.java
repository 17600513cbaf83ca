/*
 * Feeds a list of refund rows, each a map of strings, into a ListView. getView inflates
 * confirm_refund_people only when there is no view to reuse. It keeps the row's four TextViews in
 * a ViewHolder stored as the view's tag and refills them from the map at the given position.
 */
package com.dalmevo.bjbus.business.bjtravel;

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
 * 退款申请里的乘车人列表：乘车人（乘车时间）、上车地点、退款金额、退款日期
 */
public class RefundAdaptertwo extends BaseAdapter {

    /**
     * Held as given, not copied; changes to it show only after the adapter is notified.
     */
    private final List<Map<String, String>> list;
    private final Context context;

    public RefundAdaptertwo(List<Map<String, String>> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row brings its holder in the tag, so findViewById runs only once per inflated
        // row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.confirm_refund_people, parent, false);
            holder = new ViewHolder();
            holder.tv_ccr = (TextView) convertView.findViewById(R.id.tv_ccr);
            holder.tv_station = (TextView) convertView.findViewById(R.id.tv_station);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, String> mpi = list.get(position);
        // Name and ride time, for example "A  (08:00)"; a missing key shows here as the word null
        // through string concatenation.
        holder.tv_ccr.setText(mpi.get("ckxm") + "  (" + mpi.get("cksj") + ")");
        holder.tv_station.setText(mpi.get("scdd"));
        holder.tv_price.setText(mpi.get("tkje"));
        holder.tv_date.setText(mpi.get("tkrq"));
        return convertView;
    }

    private static class ViewHolder {
        TextView tv_ccr, tv_station, tv_price, tv_date;
    }
}
