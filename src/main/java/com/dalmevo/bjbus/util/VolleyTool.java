/*
 * Holds one shared Volley request queue for the whole process. getInstance creates it on first use
 * and callers add requests to it. release cancels every queued request, stops the queue and clears
 * the instance, so the next getInstance builds a fresh one.
 */
package com.dalmevo.bjbus.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Volley请求队列（单例）
 */
public class VolleyTool {

    private static VolleyTool mInstance;

    private RequestQueue mRequestQueue;

    private VolleyTool(Context context) {
        // The application context is used so the queue does not keep the calling Activity alive.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized VolleyTool getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleyTool(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        mRequestQueue.add(req);
    }

    /** 取消所有请求并停止队列 */
    public void release() {
        mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        mRequestQueue.stop();
        synchronized (VolleyTool.class) {
            mInstance = null;
        }
    }
}
