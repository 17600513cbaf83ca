/*
 * Keeps one AsyncHttpClient for the whole app and turns a flat JSON reply into a map of strings.
 */
package com.dalmevo.bjbus.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求：共用的异步客户端与返回串的解析
 */
public class HttpUtil {

    private static final AsyncHttpClient client = new AsyncHttpClient();

    static {
        // 15 seconds, applied to every request made through the shared client.
        client.setTimeout(15 * 1000);
    }

    protected HttpUtil() {
    }

    /** 共用的异步客户端，回调在发起请求的线程（主线程）上 */
    public static AsyncHttpClient getClient() {
        return client;
    }

    /**
     * 把服务端返回的一层JSON对象解析为map，值都为字符串（嵌套的对象、数组为其JSON串）
     */
    @SuppressWarnings("unchecked")
    public static <T> Map<String, T> parseJsonStr(String jsonStr) {
        Map<String, Object> map = new HashMap<String, Object>();
        JSONObject obj = JSON.parseObject(jsonStr);
        if (obj != null) {
            for (Map.Entry<String, Object> e : obj.entrySet()) {
                Object v = e.getValue();
                // Example: {"a":1,"b":{"c":2}} gives a as "1" and b as the text {"c":2}; a JSON
                // null stays null.
                map.put(e.getKey(), v == null ? null : v.toString());
            }
        }
        // The values are strings, so T must be String or Object.
        return (Map<String, T>) map;
    }
}
