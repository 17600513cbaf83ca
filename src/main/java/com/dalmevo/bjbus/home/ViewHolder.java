/*
 * Holds five TextView references for one order row, with no logic of its own.
 */
package com.dalmevo.bjbus.home;

import android.widget.TextView;

class ViewHolder {
	TextView ddh;
	TextView lx;
	TextView ddje;
	TextView ddzt;
	TextView xdsj;
}
