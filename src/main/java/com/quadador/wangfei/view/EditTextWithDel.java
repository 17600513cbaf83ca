package com.quadador.wangfei.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.dalmevo.bjbus.R;

/**
 * EditText with a delete mark at its right end while it holds text and has the focus; tapping the
 * mark empties it.
 */
public class EditTextWithDel extends EditText {

	private Drawable delDrawable;

	public EditTextWithDel(Context context) {
		super(context);
		init();
	}

	public EditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditTextWithDel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		delDrawable = getResources().getDrawable(R.drawable.edit_delete);
		int size = (int) (20 * getResources().getDisplayMetrics().density);
		delDrawable.setBounds(0, 0, size, size);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showDelete();
			}
		});
		showDelete();
	}

	private void showDelete() {
		Drawable[] drawables = getCompoundDrawables();
		boolean show = length() > 0 && isFocused();
		setCompoundDrawables(drawables[0], drawables[1], show ? delDrawable : null, drawables[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (delDrawable != null) {
			showDelete();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getPaddingRight() - delDrawable.getBounds().width()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
