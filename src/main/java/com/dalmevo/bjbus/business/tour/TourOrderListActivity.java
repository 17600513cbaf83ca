package com.dalmevo.bjbus.business.tour;

import com.quadador.wangfei.user.order.OrderListActivity;

/**
 * 旅游订单列表：与 OrderListActivity（按类型分页的订单列表）是同一个页面
 */
public class TourOrderListActivity extends OrderListActivity {
}
