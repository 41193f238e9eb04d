// Stand-in for Alipay's PayTask (billing; not served by any registry here): answers unpaid (resultStatus "6001") unless a test calls answerPaidForTest(true); then "9000" with result {"order_info": <the orderInfo given>}.
package com.alipay.sdk.app;

import android.app.Activity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Pays an Alipay order string. */
public class PayTask {
    private static volatile boolean answerPaid;

    public PayTask(Activity activity) {
    }

    /** For tests only: makes payV2 answer paid (true) or unpaid (false). */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", answerPaid ? "9000" : "6001");
        result.put("result", answerPaid ? "{\"order_info\":" + JSONObject.quote(orderInfo) + "}" : "");
        result.put("memo", answerPaid ? "" : "用户中途取消");
        return result;
    }
}
