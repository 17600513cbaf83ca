/*
 * Plain holder for four labels of one row, with no behaviour.
 */
package com.dalmevo.bjbus.business.tour;

import android.widget.TextView;

class ViewHolder2 {
	TextView tv_date, tv_station, tv_ccr, tv_price;
}
