/*
 * Wraps a ListView in a focusable popup that closes on an outside touch; the caller sets the
 * adapter and the item listener, and a row tap dismisses the popup before handing the row's
 * position on.
 */
package com.quadador.wangfei.product.ssline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalmevo.bjbus.R;

/**
 * Drop-down list under SSLineMapActivity's search bar: shows a SpinerAdapter's rows; a tap
 * closes it and tells the listener the row's position.
 */
public class SpinerPopWindow extends PopupWindow implements OnItemClickListener {

    private ListView mListView;
    private SpinerAdapter mAdapter;
    private SpinerAdapter.IOnItemSelectListener mItemSelectListener;

    @SuppressLint("InflateParams")
    public SpinerPopWindow(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.spiner_window, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable together with outside-touchable and a background drawable lets a touch outside
        // the popup or the back key dismiss it; the fully transparent ColorDrawable leaves the
        // layout's own look.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        mListView = (ListView) view.findViewById(R.id.listview);
        mListView.setOnItemClickListener(this);
    }

    public void setItemListener(SpinerAdapter.IOnItemSelectListener listener) {
        mItemSelectListener = listener;
    }

    public void setAdatper(SpinerAdapter adapter) {
        mAdapter = adapter;
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Dismissed first, so the listener runs with the popup already closed; with no listener
        // set a tap only closes it.
        dismiss();
        if (mItemSelectListener != null) {
            mItemSelectListener.onItemClick(pos);
        }
    }
}
