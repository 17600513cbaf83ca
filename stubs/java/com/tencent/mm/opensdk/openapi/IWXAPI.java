/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), sign-in, sharing and payment through
 * the WeChat app, which no registry serves. Written for this project: only the members the app
 * calls. The app's line to WeChat.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
