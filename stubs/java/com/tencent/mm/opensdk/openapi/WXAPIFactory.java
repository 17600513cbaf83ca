/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), sign-in, sharing and payment through
 * the WeChat app, which no registry serves. Written for this project: only the members the app
 * calls. Makes the stand-in IWXAPI, and keeps what it was sent (getSentRequests): every
 * request, shares included, in order. The stand-in WeChat answers every request as cancelled;
 * only a test's own setPaymentsSucceed(true) makes it answer payments as paid.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WXAPIFactory {
    static final List<BaseReq> SENT = Collections.synchronizedList(new ArrayList<BaseReq>());
    static volatile boolean paymentsSucceed;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * checkSignature is ignored here; in the WeChat SDK it decides whether the WeChat app's
     * signature is checked before requests go out.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInWXAPI(context, appId);
    }

    /** The requests sent to WeChat so far, oldest first. */
    public static List<BaseReq> getSentRequests() {
        synchronized (SENT) {
            return new ArrayList<BaseReq>(SENT);
        }
    }

    public static void clearSentRequests() {
        SENT.clear();
    }

    /** For tests only: true makes WeChat answer payments as paid; false (the default): cancelled. */
    public static void setPaymentsSucceed(boolean succeed) {
        paymentsSucceed = succeed;
    }
}
