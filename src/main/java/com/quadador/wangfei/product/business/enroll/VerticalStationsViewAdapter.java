/*
 * Turns a list of station maps into vertical rows, one map per row in list order. A row is set up
 * once, keeps its child views in a Holder stored as the view's tag, and is reused when the list
 * recycles it. Only a row's position decides its icon and whether the connecting line below it
 * shows. The adapter keeps the list it is given by reference, so it shows that list's current
 * contents whenever rows are drawn.
 */
package com.quadador.wangfei.product.business.enroll;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmevo.bjbus.R;

import java.util.List;
import java.util.Map;

/**
 * The stations of an enrolment line, one row each from top to bottom, the vertical twin of
 * NavigationStationsViewAdapter: each map's "site" is the station name; the first row has the
 * start icon, the last the end icon and no line below it.
 */
public class VerticalStationsViewAdapter extends BaseAdapter {

    private List<Map<String, Object>> listMap;
    private Context mContext;

    public VerticalStationsViewAdapter(Context context, List<Map<String, Object>> listMap) {
        this.mContext = context;
        this.listMap = listMap;
    }

    @Override
    public int getCount() {
        return listMap.size();
    }

    @Override
    public Object getItem(int i) {
        return listMap.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        // Views are inflated and looked up only for a new row; a recycled view already carries its
        // Holder as its tag, so the three lookups are skipped.
        if (view == null) {
            holder = new Holder();
            // It is inflated with no parent, so the layout params on the layout's root are not
            // applied from the list.
            view = LayoutInflater.from(mContext).inflate(R.layout.erroll_vstation, null);
            holder.station = (TextView) view.findViewById(R.id.station);
            holder.lineNormal = view.findViewById(R.id.line_normal);
            holder.image = (ImageView) view.findViewById(R.id.image);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        // Every Holder field is set again on each call, because a recycled view still shows
        // whatever the row it last held was given.
        boolean last = i == listMap.size() - 1;
        holder.lineNormal.setVisibility(last ? View.GONE : View.VISIBLE);
        // The first-row test comes before the last-row test, so a one-station list gets the start
        // icon and, being last too, no line below it. With three stations: row 0 start, row 1 the
        // middle icon, row 2 end.
        if (i == 0) {
            holder.image.setImageResource(R.drawable.dir_start);
        } else if (last) {
            holder.image.setImageResource(R.drawable.dir_end);
        } else {
            holder.image.setImageResource(R.drawable.luxiandian);
        }
        // Each map must hold a non-null "site", since toString is called on it directly.
        holder.station.setText(listMap.get(i).get("site").toString());
        return view;
    }

    private static class Holder {
        TextView station;
        View lineNormal;
        ImageView image;
    }
}
