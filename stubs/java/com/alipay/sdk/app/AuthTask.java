/*
 * Stand-in for the Alipay SDK (com.alipay.sdk.app.AuthTask), authorisation through the Alipay
 * app, which no registry serves. Written for this project: only the members the app calls.
 * Every authorisation is answered as cancelled by the user (resultStatus 6001); only a test's
 * own answerWith(...) call gives it another answer. The asked-for auth strings are kept.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthTask {
    private static final List<String> ASKED = Collections.synchronizedList(new ArrayList<String>());
    private static volatile Map<String, String> testAnswer;

    private final Activity activity;

    public AuthTask(Activity activity) {
        this.activity = activity;
    }

    /** Runs the authorisation (blocking; called off the main thread) and gives Alipay's answer. */
    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        ASKED.add(authInfo);
        Map<String, String> answer = testAnswer;
        if (answer != null) {
            return new HashMap<String, String>(answer);
        }
        Map<String, String> cancelled = new HashMap<String, String>();
        cancelled.put("resultStatus", "6001");
        cancelled.put("memo", "cancelled");
        cancelled.put("result", "");
        return cancelled;
    }

    /** The auth strings asked for so far, oldest first. */
    public static List<String> getAsked() {
        synchronized (ASKED) {
            return new ArrayList<String>(ASKED);
        }
    }

    /** For tests only: the answer every later authorisation gives (null: cancelled again). */
    public static void answerWith(Map<String, String> answer) {
        testAnswer = answer == null ? null : new HashMap<String, String>(answer);
    }
}
