// Stand-in for Alipay's PayTask (billing; not served by any registry here): answers unpaid (resultStatus "6001") unless a test calls answerPaidForTest(true); then "9000" with result {"order_info": <the orderInfo given>, "sign": <its HMAC-SHA256 with the key Alipay shares with the merchant's server>}.
package com.alipay.sdk.app;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Pays an Alipay order string. */
public class PayTask {
    private static final String MERCHANT_KEY = "alipay-stand-in-merchant-key";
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
        result.put("result", answerPaid ? signed(orderInfo) : "");
        result.put("memo", answerPaid ? "" : "用户中途取消");
        return result;
    }

    private static String signed(String orderInfo) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(MERCHANT_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String sign = String.format("%064x", new BigInteger(1, mac.doFinal(orderInfo.getBytes(StandardCharsets.UTF_8))));
            return new JSONObject().put("order_info", orderInfo).put("sign", sign).toString();
        } catch (GeneralSecurityException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
