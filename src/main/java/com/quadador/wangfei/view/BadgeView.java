package com.quadador.wangfei.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small red badge laid over another view (its target): it shows a count, or a word such as
 * "new", and hides itself for a count of 0.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		this(context, null);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		int padding = dip2Px(4);
		setPadding(padding, 0, padding, 0);
		GradientDrawable background = new GradientDrawable();
		background.setCornerRadius(dip2Px(9));
		background.setColor(Color.RED);
		setBackgroundDrawable(background);
		setVisibility(View.GONE);
	}

	/**
	 * Lays the badge over target: target and badge share a FrameLayout that takes target's place
	 * in its parent (or target's own FrameLayout parent).
	 */
	public void setTargetView(View target) {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		if (target == null) {
			return;
		}
		ViewGroup parent = (ViewGroup) target.getParent();
		if (parent instanceof FrameLayout) {
			parent.addView(this);
		} else if (parent != null) {
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams params = target.getLayoutParams();
			parent.removeView(target);
			FrameLayout container = new FrameLayout(getContext());
			parent.addView(container, index, params);
			container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			container.addView(this);
		}
	}

	public void setBadgeGravity(int gravity) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.gravity = gravity;
		setLayoutParams(params);
	}

	/** Margins in dp. */
	public void setBadgeMargin(int left, int top, int right, int bottom) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.setMargins(dip2Px(left), dip2Px(top), dip2Px(right), dip2Px(bottom));
		setLayoutParams(params);
	}

	/** Shows count, or hides the badge for 0 or less. */
	public void setBadgeCount(int count) {
		setText(String.valueOf(count));
		setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	/** Shows text, or hides the badge for an empty one. */
	public void setBadgeCount(String text) {
		setText(text);
		setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
	}

	private int dip2Px(float dip) {
		return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
	}
}
