/*
 * Holds the WeChat app ID, merchant number, signing key and app secret as compile-time strings;
 * PayActivity reads APP_ID, MCH_ID and API_KEY.
 */
package com.quadador.wangfei.pay.wxpay;

/** 
 * 为保护商户信息安全，请务必不要对外公开。
 * 
 *  */
public class Constants {

	// appid
	public static final String APP_ID = "YOUR_APP_ID";

	// 微信支付商户号
	public static final String MCH_ID = "YOUR_MCH_ID";

	// 商户号对应的密钥
	public static final String API_KEY = "YOUR_API_KEY";

	public static final String APP_SECRET = "YOUR_APP_SECRET";// appsecret

}
