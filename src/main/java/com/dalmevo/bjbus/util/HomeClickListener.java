/*
 * Declares a single-method callback whose onclick takes no arguments and returns nothing.
 */
package com.dalmevo.bjbus.util;

/*** 点击 监听事件 */
public interface HomeClickListener {
    void onclick();
}
