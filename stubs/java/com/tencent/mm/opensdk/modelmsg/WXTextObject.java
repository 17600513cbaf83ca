/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), sign-in, sharing and payment through
 * the WeChat app, which no registry serves. Written for this project: only the members the app
 * calls. A text to share.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
