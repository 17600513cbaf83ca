package com.dalmevo.bjbus.wxpay;

/**
 * 微信支付：与 com.quadador.wangfei.pay.wxpay.PayActivity 是同一个页面（"almap"为订单）
 */
public class PayActivity extends com.quadador.wangfei.pay.wxpay.PayActivity {
}
