/*
 * Stand-in for the QQ open SDK (com.tencent.tauth, com.tencent.connect), sign-in and sharing through
 * the QQ app, which no registry serves. Written for this project: only the members the app calls. The app's line to QQ. Sign-in is always answered as cancelled (no
 * session is ever made by the stand-in); shares are kept in order (getShares) and answered as
 * cancelled. Answers come on the main looper.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tencent {
    /** A share the app asked for: target is "qq" or "qzone", params what it gave. */
    public static final class Share {
        public final String target;
        public final Bundle params;

        Share(String target, Bundle params) {
            this.target = target;
            this.params = params;
        }
    }

    private static final List<Share> SHARES = Collections.synchronizedList(new ArrayList<Share>());
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private final QQToken token;

    private Tencent(String appId) {
        this.token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** The shares asked for so far, oldest first. */
    public static List<Share> getShares() {
        synchronized (SHARES) {
            return new ArrayList<Share>(SHARES);
        }
    }

    public static void clearShares() {
        SHARES.clear();
    }

    private static void cancel(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }

    /**
     * Opens nothing and always posts onCancel; the QQ SDK starts sign-in through the QQ app or a
     * web page.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        cancel(listener);
        return 0;
    }

    public void logout(Context context) {
        token.clear();
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public QQToken getQQToken() {
        return token;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        // Nothing reaches QQ; params is copied so later caller changes leave the kept share as it
        // was.
        SHARES.add(new Share("qq", new Bundle(params)));
        cancel(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        SHARES.add(new Share("qzone", new Bundle(params)));
        cancel(listener);
    }

    /** An activity result for a QQ request: QQ never signed anyone in here, so: cancelled. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
                                               IUiListener listener) {
        cancel(listener);
        return true;
    }
}
