package com.quadador.wangfei.http;

/**
 * 请求回调，结果为String类型
 */
public abstract class StringCallBack extends CommCallback<String> {
}
