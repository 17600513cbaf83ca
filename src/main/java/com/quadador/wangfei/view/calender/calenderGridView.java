/*
 * A GridView that measures to the full height of its content instead of scrolling, so every
 * calendar row shows inside a scrolling parent.
 */
package com.quadador.wangfei.view.calender;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class calenderGridView extends GridView {

	public calenderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public calenderGridView(Context context) {
		super(context);
	}
	
	public calenderGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	// 高度按全部内容展开，不在自身内部滚动
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 536870911 is the largest value the 30-bit size field of a MeasureSpec can hold, so
		// AT_MOST with it sets no practical height limit.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST));
	}

}
