/*
 * Holder caching four TextViews for one list row.
 */
package com.dalmevo.bjbus.business.bjtravel;

import android.widget.TextView;

class ViewHolder2 {
	TextView tv_date;
	TextView tv_price;
	TextView tv_ccr;
	TextView tv_station;
}
