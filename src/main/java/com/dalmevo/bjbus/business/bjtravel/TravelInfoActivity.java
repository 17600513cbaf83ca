package com.dalmevo.bjbus.business.bjtravel;

import com.quadador.wangfei.product.holiday.HolidayInfoActivity;

/**
 * 节假日专线的线路详情：与 HolidayInfoActivity 是同一个页面（"id"为线路）
 */
public class TravelInfoActivity extends HolidayInfoActivity {
}
