package com.dalmevo.snail;

/**
 * 与 com.dalmevo.bjbus.util.HttpUtil 是同一个：共用的异步客户端
 */
public class HttpUtil extends com.dalmevo.bjbus.util.HttpUtil {
}
