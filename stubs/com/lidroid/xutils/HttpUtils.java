// Stand-in for xUtils 2 (not served by any registry here): a real HttpURLConnection request on a background thread, its answer handed to the callback on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/** Sends a request and answers with the body text; GET answers are cached for the configured time. */
public class HttpUtils {
    private static final Map<String, Object[]> GET_CACHE = new HashMap<>();
    private long cacheExpiry = 60 * 1000;

    public void configCurrentHttpCacheExpiry(long expiryMillis) {
        cacheExpiry = expiryMillis;
    }

    /**
     * This stub returns nothing, so a caller gets no handle to cancel the request; xUtils returns
     * an HttpHandler for it.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        // Each call starts its own thread here, while xUtils runs requests on a shared thread
        // pool.
        Thread worker = new Thread(() -> {
            String body = null;
            HttpException error = null;
            try {
                body = request(method, url, params);
            } catch (HttpException e) {
                error = e;
            }
            final String result = body;
            final HttpException failure = error;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (failure == null) {
                    callBack.onSuccess(new ResponseInfo<>(result));
                } else {
                    callBack.onFailure(failure, failure.getMessage());
                }
            });
        }, "HttpUtils");
        worker.setDaemon(true);
        worker.start();
    }

    private String request(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
        boolean get = method == HttpRequest.HttpMethod.GET;
        if (get) {
            synchronized (GET_CACHE) {
                Object[] hit = GET_CACHE.get(url);
                if (hit != null && (Long) hit[1] > System.currentTimeMillis()) {
                    return (String) hit[0];
                }
            }
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(method.name());
            if (params != null && !get) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", params.getContentType());
                try (OutputStream out = conn.getOutputStream()) {
                    params.writeTo(out);
                }
            }
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream is = in) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = is.read(buf)) != -1; ) {
                        body.write(buf, 0, n);
                    }
                }
            }
            String reason = conn.getResponseMessage();
            conn.disconnect();
            if (code < 200 || code >= 300) {
                throw new HttpException(code + " " + reason, null);
            }
            String text = body.toString("UTF-8");
            if (get) {
                synchronized (GET_CACHE) {
                    GET_CACHE.put(url, new Object[]{text, System.currentTimeMillis() + cacheExpiry});
                }
            }
            return text;
        } catch (IOException | RuntimeException e) {
            throw new HttpException(e.toString(), e);
        }
    }
}
