/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), sign-in, sharing and payment through
 * the WeChat app, which no registry serves. Written for this project: only the members the app
 * calls. A video to share, by its address.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXVideoObject implements WXMediaMessage.IMediaObject {
    public String videoUrl;
}
