/*
 * Builds a sideways tab strip from a ListAdapter. setAdapter creates one child per adapter
 * position inside a single horizontal LinearLayout, gives each a click handler, and selects
 * position 0. A tap runs setSelectedPosition, which restyles every tab and scrolls the tapped one
 * towards the centre; then the listener gets the position. The listener may be set before or after
 * the adapter, because it is read only when a tab is clicked.
 */
package com.quadador.wangfei.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * A row of tabs that scrolls sideways: one tab for each view of its adapter. Tapping a tab marks
 * it as selected, brings it into view and tells the OnItemClickListener its position. The first
 * tab starts selected.
 */
public class NavigationHorizontalScrollView extends HorizontalScrollView {

	/**
	 * Sole direct child of the scroll view; all tabs live here in adapter order, so a child index
	 * equals an adapter position.
	 */
	private LinearLayout container;
	private ListAdapter adapter;
	private OnItemClickListener onItemClickListener;
	private int selectedPosition = 0;

	public interface OnItemClickListener {
		void click(int position);
	}

	public NavigationHorizontalScrollView(Context context) {
		super(context);
		init(context);
	}

	public NavigationHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NavigationHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/** Makes one tab for each of the adapter's views. */
	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		container.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			// No convertView is passed, so every tab is a new view from the adapter.
			View item = adapter.getView(i, null, container);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelectedPosition(position);
					if (onItemClickListener != null) {
						onItemClickListener.click(position);
					}
				}
			});
			container.addView(item);
		}
		// Runs for an empty adapter too; the restyling loop then does nothing and the scroll guard
		// below skips it.
		setSelectedPosition(0);
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	private void setSelectedPosition(int position) {
		selectedPosition = position;
		for (int i = 0; i < container.getChildCount(); i++) {
			View child = container.getChildAt(i);
			// Every tab gets its selected state; only TextView tabs also get the colour change.
			child.setSelected(i == position);
			if (child instanceof TextView) {
				((TextView) child).setTextColor(i == position ? Color.rgb(0xFF, 0x66, 0x00) : Color.DKGRAY);
			}
		}
		// Guards against a position with no tab, such as position 0 of an empty adapter.
		if (position < container.getChildCount()) {
			final View child = container.getChildAt(position);
			// Posted so that the scroll runs after layout, when the child's left edge and the
			// widths are known. Example: strip width 400 and a tab at left 500 with width 100
			// scrolls to 500 - 150 = 350; a tab near the start gives a negative value, which is
			// clamped to 0.
			post(new Runnable() {
				@Override
				public void run() {
					smoothScrollTo(Math.max(0, child.getLeft() - (getWidth() - child.getWidth()) / 2), 0);
				}
			});
		}
	}
}
