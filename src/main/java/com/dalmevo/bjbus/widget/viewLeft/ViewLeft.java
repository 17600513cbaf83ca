/*
 * Two side-by-side lists. Tapping a row in the left list copies that map's "list" into children,
 * refreshes the right list and reports the name. The data list is kept by reference, not copied,
 * so the left adapter always reads its current size and entries. onAttachedToWindow refreshes both
 * lists so that items added after construction appear once the view is shown.
 */
package com.dalmevo.bjbus.widget.viewLeft;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 两级选择：左列为各项的"name"，右列为选中项的"list"（字串列表）。
 * 选左列一项时回调"名称@1"，选右列一项时回调"名称@2"。
 * 数据列表可在创建后再填，显示时按当时的内容列出。
 */
public class ViewLeft extends LinearLayout {

    /** 选中一项时的回调 */
    public interface OnSelectListener {
        void getValue(String showText);
    }

    private final List<Map<String, Object>> data;
    private final List<String> children = new ArrayList<String>();
    private final TextAdapter groupAdapter;
    private final TextAdapter childAdapter;
    private OnSelectListener mOnSelectListener;

    public ViewLeft(Context context, List<Map<String, Object>> data) {
        super(context);
        this.data = data;
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);

        ListView groupList = new ListView(context);
        ListView childList = new ListView(context);
        groupAdapter = new TextAdapter() {
            @Override
            public int getCount() {
                // A null data list gives an empty left column.
                return ViewLeft.this.data == null ? 0 : ViewLeft.this.data.size();
            }

            @Override
            public Object getItem(int position) {
                // String.valueOf shows a missing "name" as the text "null".
                return String.valueOf(ViewLeft.this.data.get(position).get("name"));
            }
        };
        childAdapter = new TextAdapter() {
            @Override
            public int getCount() {
                return children.size();
            }

            @Override
            public Object getItem(int position) {
                return children.get(position);
            }
        };
        groupList.setAdapter(groupAdapter);
        childList.setAdapter(childAdapter);
        // Width 0 with weight 1 on both lists gives each one half the width.
        addView(groupList, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        addView(childList, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showChildren(position);
                if (mOnSelectListener != null) {
                    // E.g. a row named "A" is reported as "A@1". The right list is already filled
                    // when the callback runs.
                    mOnSelectListener.getValue(groupAdapter.getItem(position) + "@1");
                }
            }
        });
        childList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnSelectListener != null) {
                    // Reports the child text with "@2" appended, e.g. "A1@2".
                    mOnSelectListener.getValue(children.get(position) + "@2");
                }
            }
        });
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    @SuppressWarnings("unchecked")
    private void showChildren(int position) {
        // children is cleared first, so a map without "list" leaves the right column empty instead
        // of showing the previous group's items.
        children.clear();
        Object list = data.get(position).get("list");
        if (list != null) {
            // The value must be a List of strings. addAll copies its entries into children.
            children.addAll((List<String>) list);
        }
        childAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        groupAdapter.notifyDataSetChanged();
        childAdapter.notifyDataSetChanged();
    }

    /** 每行一个文字 */
    private abstract static class TextAdapter extends BaseAdapter {
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a view is inflated only when none is passed in, and its text is
            // reset from getItem on every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_1, parent, false);
            }
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(String.valueOf(getItem(position)));
            return convertView;
        }
    }
}
