/*
 * Draws a centred row of dots, the current one white and the rest gray; callers set the page count
 * and the current page.
 */
package com.dalmevo.bjbus.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 翻页指示：一排圆点，当前页的点为实色
 */
public class PageIndicator extends View {

    private int count;
    private int current;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 4 * context.getResources().getDisplayMetrics().density;
    }

    /** 页数 */
    public void setIndicator(int count) {
        // Layout is requested because the measured width depends on the count.
        this.count = count;
        requestLayout();
        invalidate();
    }

    /** 当前页 */
    public void setCurrIndicator(int current) {
        this.current = current;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot gets a cell 4r wide: 3 pages at r=8 give 96 by 32 px.
        int w = (int) (count * radius * 4);
        int h = (int) (radius * 4);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = radius * 4;
        // Centre of the first cell: a view 96 px wide gives dots at 16, 48 and 80. A current page
        // outside 0 to count-1 leaves every dot gray.
        float left = (getWidth() - count * step) / 2 + step / 2;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(left + i * step, cy, radius, paint);
        }
    }
}
