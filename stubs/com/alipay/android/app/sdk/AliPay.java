// Stand-in for the Alipay SDK's AliPay (com.alipay.android.app.sdk). No payment is made: pay()
// answers unpaid (status 6001, cancelled by the user) unless a test has set the next result with
// setNextResult.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {
    public static final String UNPAID = "resultStatus={6001};memo={};result={}";

    private static String nextResult;

    public AliPay(Activity activity, Handler handler) {
    }

    public String pay(String orderInfo) {
        synchronized (AliPay.class) {
            String result = nextResult != null ? nextResult : UNPAID;
            nextResult = null;
            return result;
        }
    }

    /** For tests only: the result the next pay() hands back. */
    public static synchronized void setNextResult(String result) {
        nextResult = result;
    }
}
