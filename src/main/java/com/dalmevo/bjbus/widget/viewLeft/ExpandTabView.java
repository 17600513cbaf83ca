/*
 * A horizontal strip of equal-width toggle buttons, one for each view passed to setValue. Tapping
 * a button shows its view in a popup under the strip, and tapping the same button again or calling
 * onPressBack closes it. selectPosition holds the open index, or -1 when nothing is open. show
 * sets it, and the popup's dismiss listener resets it and unchecks every button, so any way the
 * popup closes leaves the strip unchecked.
 */
package com.dalmevo.bjbus.widget.viewLeft;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import java.util.ArrayList;

/**
 * 菜单条：每个菜单一个按钮，点按钮时在菜单条下弹出它的选择视图，再点或选完后收起
 */
public class ExpandTabView extends LinearLayout {

    private final ArrayList<ToggleButton> mToggleButton = new ArrayList<ToggleButton>();
    private final ArrayList<View> mViewArray = new ArrayList<View>();
    private PopupWindow popupWindow;
    private int selectPosition = -1;

    public ExpandTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * 菜单的按钮文字与各自的选择视图（按视图的个数建按钮）
     */
    public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray) {
        removeAllViews();
        mToggleButton.clear();
        mViewArray.clear();
        // The button count follows viewArray and a missing text becomes "", e.g. 3 views with 2
        // texts give a blank third button.
        for (int i = 0; i < viewArray.size(); i++) {
            final int position = i;
            final ToggleButton tButton = new ToggleButton(getContext());
            String text = i < textArray.size() ? textArray.get(i) : "";
            tButton.setText(text);
            // ToggleButton swaps its text for textOn or textOff whenever it is checked, so all
            // three are set to keep the label fixed.
            tButton.setTextOn(text);
            tButton.setTextOff(text);
            tButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectPosition == position) {
                        onPressBack();
                    } else {
                        show(position);
                    }
                }
            });
            addView(tButton, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            mToggleButton.add(tButton);
            mViewArray.add(viewArray.get(i));
        }
    }

    /** 设置第position个按钮的文字 */
    public void setTitle(String valueText, int position) {
        if (position < mToggleButton.size()) {
            ToggleButton b = mToggleButton.get(position);
            b.setTextOn(valueText);
            b.setTextOff(valueText);
            b.setText(valueText);
        }
    }

    /** 第position个按钮的文字 */
    public String getTitle(int position) {
        // Returns "" for a position past the last button.
        if (position < mToggleButton.size() && mToggleButton.get(position).getText() != null) {
            return mToggleButton.get(position).getText().toString();
        }
        return "";
    }

    private void show(int position) {
        // Dismissing runs the dismiss listener, which resets selectPosition and the buttons. The
        // new state is set only after that, so the listener does not wipe it.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        for (int i = 0; i < mToggleButton.size(); i++) {
            mToggleButton.get(i).setChecked(i == position);
        }
        selectPosition = position;
        View content = mViewArray.get(position);
        // A view can have only one parent, so it is detached from wherever it was shown before.
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        // Half the screen height, e.g. 960 px on a 1920 px display.
        int height = getResources().getDisplayMetrics().heightPixels / 2;
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, height);
        // A background drawable is set so that outside touches can dismiss the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                for (ToggleButton b : mToggleButton) {
                    b.setChecked(false);
                }
                selectPosition = -1;
            }
        });
        popupWindow.showAsDropDown(this);
    }

    /**
     * 收起弹出的选择视图
     *
     * @return 原来是否弹出着
     */
    public boolean onPressBack() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        return false;
    }
}
