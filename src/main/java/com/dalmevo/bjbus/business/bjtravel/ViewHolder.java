/*
 * View holder caching tv_linename, tv_date, tv_becase, lv_peple and bt_refund for one row.
 */
package com.dalmevo.bjbus.business.bjtravel;

import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

class ViewHolder {

	TextView tv_linename;
	TextView tv_date;
	TextView tv_becase;
	ListView lv_peple;
	Button bt_refund;
}
