/*
 * Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask), payment through the Alipay app, which
 * no registry serves. Written for this project: only the members the app calls. Every payment is
 * answered as not paid, cancelled by the user (resultStatus 6001); only a test's own
 * setPaymentsSucceed(true) makes it answer paid (9000). The order strings are kept.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayTask {
    private static final List<String> ORDERS = Collections.synchronizedList(new ArrayList<String>());
    private static volatile boolean paymentsSucceed;

    public PayTask(Activity activity) {
    }

    /** Runs the payment (blocking; called off the main thread) and gives Alipay's answer. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        ORDERS.add(orderInfo);
        Map<String, String> answer = new HashMap<String, String>();
        answer.put("resultStatus", paymentsSucceed ? "9000" : "6001");
        answer.put("memo", paymentsSucceed ? "paid" : "cancelled");
        // On success the result holds the order string itself, whereas Alipay puts its own signed
        // response there; isShowPayLoading is ignored and nothing is shown.
        answer.put("result", paymentsSucceed ? orderInfo : "");
        return answer;
    }

    /** The order strings handed to payV2 so far, oldest first. */
    public static List<String> getOrders() {
        synchronized (ORDERS) {
            return new ArrayList<String>(ORDERS);
        }
    }

    /** For tests only: whether later payments are answered paid. */
    public static void setPaymentsSucceed(boolean succeed) {
        paymentsSucceed = succeed;
    }
}
