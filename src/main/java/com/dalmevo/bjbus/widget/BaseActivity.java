/*
 * Base screen that points context at itself once onCreate has run and exposes the platform action
 * bar under the name getSupportActionBar.
 */
package com.dalmevo.bjbus.widget;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 页面基类：context为页面自身
 */
public class BaseActivity extends FragmentActivity {

    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    /** 页面的标题栏（没有时为null） */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
