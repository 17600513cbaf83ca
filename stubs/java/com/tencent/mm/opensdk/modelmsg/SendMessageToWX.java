/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), sign-in, sharing and payment through
 * the WeChat app, which no registry serves. Written for this project: only the members the app
 * calls. Sharing a message to a chat or the timeline.
 */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendMessageToWX {
    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }

    public static class Resp extends BaseResp {
    }
}
