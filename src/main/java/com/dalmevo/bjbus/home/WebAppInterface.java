/*
 * Holds only the Context it was built with and declares no methods.
 */
package com.dalmevo.bjbus.home;

import android.content.Context;

/**
 * 网页里的脚本经"Android"这个名字调用的接口，持有打开网页的页面
 */
public class WebAppInterface {

    private final Context mContext;

    public WebAppInterface(Context c) {
        mContext = c;
    }
}
