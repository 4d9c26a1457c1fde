// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (the SDK is served by no registry).
// Only the members the app calls. No payment is made: payV2 answers "order failed" (4000), or the
// status a test has set with setUnpaidStatusForTest, unless a test has called setPaidForTest(true).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean paid = false;
    private static String unpaidStatus = "4000";

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: makes payV2 answer paid (9000). Nothing in the app calls it.
     */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    /**
     * For tests only: the resultStatus of an unpaid answer, e.g. "6004" (result unknown). Nothing in
     * the app calls it.
     */
    public static void setUnpaidStatusForTest(String status) {
        unpaidStatus = status;
    }

    /**
     * Returns a mutable map with resultStatus, memo and result, as the SDK does.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        if (paid) {
            result.put("resultStatus", "9000");
            result.put("memo", "");
            result.put("result", "{\"stand_in\":\"paid\"}");
        } else {
            result.put("resultStatus", unpaidStatus);
            result.put("memo", "stand-in: no payment made");
            result.put("result", "");
        }
        return result;
    }
}
