package com.dalmevo.bjbus.home;

import com.quadador.wangfei.product.business.SWInfoActivity;

/**
 * 线路详情（地图上的站点与站点列表）：与 SWInfoActivity 是同一个页面（"type"、"id"为线路）
 */
public class MarkerActivitys extends SWInfoActivity {
}
