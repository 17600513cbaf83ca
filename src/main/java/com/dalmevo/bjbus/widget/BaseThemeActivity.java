/*
 * Wraps every subclass page in the base_theme layout. onCreate inflates the layout, fills the
 * title from setTitle() and shows the back button only for theme 1. Both setContentView overloads
 * put the page's view under the bar. Subclasses may call setContentView only after super.onCreate,
 * because root is created there.
 */
package com.dalmevo.bjbus.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmevo.bjbus.R;

/**
 * 带标题栏的页面基类：页面内容放在标题栏下，标题为setTitle()的返回值；
 * 主题1的标题栏左边有返回键，点后关闭页面
 */
public abstract class BaseThemeActivity extends BaseActivity {

    private LinearLayout root;
    private TextView titleView;

    /** 标题栏的主题 */
    public abstract int setThemeType();

    /** 标题 */
    public abstract String setTitle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and before any content is set, as the window requires
        // for feature requests.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        root = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.base_theme, null);
        titleView = (TextView) root.findViewById(R.id.base_theme_title);
        setTitle(setTitle());
        View back = root.findViewById(R.id.base_theme_back);
        back.setVisibility(setThemeType() == 1 ? View.VISIBLE : View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(LayoutInflater.from(this).inflate(layoutResID, root, false));
    }

    @Override
    public void setContentView(View view) {
        // Index 0 is the layout's own first child. Anything at index 1 is the previous page view,
        // so repeated calls replace the page instead of stacking pages.
        if (root.getChildCount() > 1) {
            root.removeViewAt(1);
        }
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(root);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // titleView is null until onCreate has found the view, so a title change that arrives
        // earlier is skipped.
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
