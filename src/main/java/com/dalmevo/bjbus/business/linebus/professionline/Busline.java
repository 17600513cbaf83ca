package com.dalmevo.bjbus.business.linebus.professionline;

import com.quadador.wangfei.product.direct.DirectlistActivity;

/**
 * 直达专线的线路列表：与 DirectlistActivity 是同一个页面
 */
public class Busline extends DirectlistActivity {
}
