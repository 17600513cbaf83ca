/*
 * Places pictures as equal square cells, row by row. setImagesData trims or adds child views to
 * match the list size (at most nine), reuses the children already there, gives each one its "url",
 * and sets the column count. onMeasure and onLayout both read that column count and the same cell
 * size.
 */
package com.quadador.wangfei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

/**
 * Up to nine pictures in a square grid: three to a row, or two to a row for four. Each entry of
 * the list gives its picture's "url".
 */
public class NineGridlayout extends ViewGroup {

	private static final int MAX = 9;

	private List<Map<String, Object>> listData;
	private int columns = 3;
	/**
	 * Space between cells: 4dp converted to pixels.
	 */
	private int gap;

	public NineGridlayout(Context context) {
		super(context);
		init();
	}

	public NineGridlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		gap = (int) (4 * getResources().getDisplayMetrics().density);
	}

	public void setImagesData(List<Map<String, Object>> lists) {
		listData = lists;
		// A null or empty list gives no cells; more than nine entries are cut to the first nine.
		int count = lists == null ? 0 : Math.min(MAX, lists.size());
		columns = count == 4 ? 2 : 3;
		while (getChildCount() > count) {
			removeViewAt(getChildCount() - 1);
		}
		for (int i = 0; i < count; i++) {
			CustomImageView image;
			if (i < getChildCount()) {
				// Reused children are cast to CustomImageView, like the ones this method adds.
				image = (CustomImageView) getChildAt(i);
			} else {
				image = new CustomImageView(getContext());
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setBackgroundColor(0xFFDDDDDD);
				addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}
			// An entry without a "url" key passes null to the image.
			Object url = lists.get(i).get("url");
			image.setImageUrl(url == null ? null : url.toString());
		}
		requestLayout();
	}

	private int cellSize(int width) {
		// The cell is always a third of the inner width less two gaps, even with two columns, so
		// four pictures fill two thirds of the width. Example: width 320, no padding, gap 8 gives
		// (320 - 16) / 3 = 101.
		return (width - getPaddingLeft() - getPaddingRight() - gap * 2) / 3;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cell = cellSize(width);
		int count = getChildCount();
		// Rounds up: 5 pictures in 3 columns make 2 rows.
		int rows = (count + columns - 1) / columns;
		int childSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(childSpec, childSpec);
		}
		// Example: 2 rows of 101 with a gap of 8 are 210 high; no children give height 0.
		int height = rows == 0 ? 0 : rows * cell + (rows - 1) * gap;
		setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cell = cellSize(r - l);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Example with 3 columns, cell 101 and gap 8: child 4 lands in column 1, row 1, at
			// left 109 and top 109.
			int left = getPaddingLeft() + (i % columns) * (cell + gap);
			int top = getPaddingTop() + (i / columns) * (cell + gap);
			child.layout(left, top, left + cell, top + cell);
		}
	}
}
