package com.dalmevo.bjbus.business.tour;

import com.quadador.wangfei.product.leisure.LeiInfoActivity;

/**
 * 旅游产品详情：与 LeiInfoActivity 是同一个页面（"id"为产品）
 */
public class TourInfoActivity extends LeiInfoActivity {
}
