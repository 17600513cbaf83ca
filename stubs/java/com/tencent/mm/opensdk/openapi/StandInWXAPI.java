/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), sign-in, sharing and payment through
 * the WeChat app, which no registry serves. Written for this project: only the members the app
 * calls. The stand-in IWXAPI. Like WeChat, it answers a request by starting the app's
 * <package>.wxapi.WXEntryActivity (payments: .wxapi.WXPayEntryActivity), when the app has it,
 * with the answer in the intent; handleIntent reads it back and calls the handler's onResp.
 * Every answer is "cancelled" (ERR_USER_CANCEL), no sign-in code is ever given; a payment is
 * answered as paid only after a test's own WXAPIFactory.setPaymentsSucceed(true).
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

final class StandInWXAPI implements IWXAPI {
    private static final String KIND = "wxapi_standin_kind";
    private static final String ERR_CODE = "wxapi_standin_errcode";
    private static final String TRANSACTION = "wxapi_standin_transaction";
    private static final String STATE = "wxapi_standin_state";
    private static final String PREPAY_ID = "wxapi_standin_prepayid";

    private final Context context;
    private String appId;

    StandInWXAPI(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        WXAPIFactory.SENT.add(req);
        String kind;
        int errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Intent answer = new Intent();
        if (req instanceof SendAuth.Req) {
            kind = "auth";
            answer.putExtra(STATE, ((SendAuth.Req) req).state);
        } else if (req instanceof PayReq) {
            kind = "pay";
            answer.putExtra(PREPAY_ID, ((PayReq) req).prepayId);
            if (WXAPIFactory.paymentsSucceed) {
                errCode = BaseResp.ErrCode.ERR_OK;
            }
        } else if (req instanceof SendMessageToWX.Req) {
            kind = "message";
        } else {
            kind = "webview";
        }
        String entry = "pay".equals(kind) ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
        answer.setClassName(context.getPackageName(), context.getPackageName() + entry)
                .putExtra(KIND, kind)
                .putExtra(ERR_CODE, errCode)
                .putExtra(TRANSACTION, req.transaction)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (context.getPackageManager().resolveActivity(answer, 0) != null) {
            context.startActivity(answer);
        }
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        // Only intents built by sendReq here carry the KIND extra, so an intent from the real
        // WeChat app gives false and no callback, where the WeChat SDK would read it.
        if (intent == null || !intent.hasExtra(KIND)) {
            return false;
        }
        String kind = intent.getStringExtra(KIND);
        BaseResp resp;
        if ("auth".equals(kind)) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.state = intent.getStringExtra(STATE);
            resp = auth;
        } else if ("pay".equals(kind)) {
            PayResp pay = new PayResp();
            pay.prepayId = intent.getStringExtra(PREPAY_ID);
            resp = pay;
        } else if ("message".equals(kind)) {
            resp = new SendMessageToWX.Resp();
        } else {
            resp = new OpenWebview.Resp();
        }
        resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
        resp.errStr = resp.errCode == BaseResp.ErrCode.ERR_OK ? null : "cancelled";
        resp.transaction = intent.getStringExtra(TRANSACTION);
        handler.onResp(resp);
        return true;
    }
}
