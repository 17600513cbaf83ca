/*
 * Holds the rows and one selected index for a drop-down list. refreshData swaps the list, clamps
 * the index into range and calls notifyDataSetChanged. getView then marks only the row at that
 * index as selected, for the row layout to draw.
 */
package com.quadador.wangfei.product.ssline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalmevo.bjbus.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The lines found by SSLineMapActivity's search, one row each showing the map's "name", for the
 * drop-down SpinerPopWindow. The selected row is shown checked.
 */
public class SpinerAdapter extends BaseAdapter {

    /** Told the position of the row the user picked. */
    public interface IOnItemSelectListener {
        /**
         * Receives the position of the row the user picked.
         */
        void onItemClick(int pos);
    }

    private Context mContext;
    /**
     * Replaced by reference in refreshData, not copied, so later changes to the caller's list show
     * on the next redraw.
     */
    private List<Map<String, String>> mObjects = new ArrayList<Map<String, String>>();
    private int mSelectItem = 0;

    public SpinerAdapter(Context context, List<Map<String, String>> objects) {
        this.mContext = context;
        refreshData(objects, 0);
    }

    /** Replaces the rows and marks selIndex as the selected one. */
    public void refreshData(List<Map<String, String>> objects, int selIndex) {
        mObjects = objects;
        // Clamping: with 3 rows, 5 becomes 2 and -1 becomes 0; with no rows the index ends at -1,
        // so no row is marked.
        if (selIndex < 0) {
            selIndex = 0;
        }
        if (selIndex >= mObjects.size()) {
            selIndex = mObjects.size() - 1;
        }
        mSelectItem = selIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public Object getItem(int pos) {
        return mObjects.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int pos, View convertView, ViewGroup arg2) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.spiner_item, null);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.textView);
        textView.setText(mObjects.get(pos).get("name"));
        // Set on every bind, so a recycled row loses an earlier selection.
        convertView.setSelected(pos == mSelectItem);
        return convertView;
    }
}
