/*
 * Plain holder for one row's views: three labels, a button and a nested ListView.
 */
package com.dalmevo.bjbus.business.tour;

import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

class ViewHolder {
	TextView tv_date, tv_becase, tv_linename;
	Button bt_refund;
	ListView lv_peple;

}
