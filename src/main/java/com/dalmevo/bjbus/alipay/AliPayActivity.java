package com.dalmevo.bjbus.alipay;

/**
 * 支付宝支付：与 com.quadador.wangfei.pay.alipay.AliPayActivity 是同一个页面（"almap"为订单）
 */
public class AliPayActivity extends com.quadador.wangfei.pay.alipay.AliPayActivity {
}
