/*
 * Plain holder for one row's views: eight labels and one button.
 */
package com.dalmevo.bjbus.business.tour;

import android.widget.Button;
import android.widget.TextView;

class ViewHolder1 {
	TextView tv_walkedate, tv_buydate, tv_linename, tv_orderinfo, tv_price, tv_people, tv_ordernumber, tv_status;
	Button bt_pay;
}
