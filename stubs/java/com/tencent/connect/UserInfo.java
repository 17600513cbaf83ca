/*
 * Stand-in for the QQ open SDK (com.tencent.tauth, com.tencent.connect), sign-in and sharing through
 * the QQ app, which no registry serves. Written for this project: only the members the app calls. Asks QQ for the signed-in user's profile; with no QQ here the
 * answer is cancelled.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }
}
