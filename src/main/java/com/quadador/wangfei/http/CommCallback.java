package com.quadador.wangfei.http;

/**
 * 通用的回调类
 */
public abstract class CommCallback<T> extends ICommCallback<T> {
}
