/*
 * Sends the pay server's four requests. Each public call builds an ordered form, and post queues
 * it on a single daemon thread. That thread joins the base address and the path, POSTs the
 * URL-encoded form, parses the JSON reply into the given result class and posts the outcome to the
 * main thread. Requests therefore run one at a time in call order, and every callback runs on the
 * main looper whatever happened.
 */
package com.kr.libcommon.pay.server;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.kr.libcommon.global.AppGlobals;
import com.kr.libcommon.model.BaseResult;
import com.kr.libcommon.model.OrderInfo;
import com.kr.libcommon.model.OrderResult;
import com.kr.libcommon.model.PayTypeResult;
import com.kr.libcommon.model.QueryOrderResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Client of the pay server. Each call is a form POST sent on one background thread, and its
 * callback always runs on the main thread. A reply with a code other than 0 counts as an error.
 */
public class KrPayServer {

    private static final String TAG = "KrPayServer";

    /**
     * In milliseconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 10000;

    /**
     * One thread runs all requests in turn, so a slow call delays the next one. The thread is a
     * daemon, so it does not keep the process alive.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, TAG);
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Bound to the main looper, so callbacks can touch views.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Gson is thread-safe, and only the executor thread uses this instance.
     */
    private static final Gson GSON = new Gson();

    public interface CallBack<T> {
        void onSuccess(T result);
        void onError(String msg);
    }

    /**
     * LinkedHashMap keeps insertion order, so the form lists access_token first, then cp_order_id,
     * product_id, product_name, price and currency.
     */
    private static Map<String, String> orderParams(String accessToken, OrderInfo orderInfo) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("access_token", accessToken);
        params.put("cp_order_id", orderInfo.getCpOrderId());
        params.put("product_id", orderInfo.getProductId());
        params.put("product_name", orderInfo.getProductName());
        params.put("price", orderInfo.getPrice());
        params.put("currency", orderInfo.getCurrency());
        return params;
    }

    public static void getPayTypes(String accessToken, OrderInfo orderInfo, CallBack<PayTypeResult> callBack) {
        post("pay/types", orderParams(accessToken, orderInfo), PayTypeResult.class, callBack);
    }

    public static void order(String accessToken, OrderInfo orderInfo, PayTypeResult.Data.PayType payType, String orderToken, CallBack<OrderResult> callBack) {
        Map<String, String> params = orderParams(accessToken, orderInfo);
        // Added after the common fields, so these two come last in the form.
        params.put("pay_type_id", String.valueOf(payType.getId()));
        params.put("order_token", orderToken);
        post("pay/order", params, OrderResult.class, callBack);
    }

    public static void queryOrder(String accessToken, String orderNum, CallBack<QueryOrderResult> callBack) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("access_token", accessToken);
        params.put("order_num", orderNum);
        post("pay/query", params, QueryOrderResult.class, callBack);
    }

    /**
     * purchaseJson and signature are sent as given, URL-encoded like every other value.
     */
    public static void reportReceipt(String accessToken, String orderNum, String purchaseJson, String signature, CallBack<BaseResult> callBack) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("access_token", accessToken);
        params.put("order_num", orderNum);
        params.put("purchase", purchaseJson);
        params.put("signature", signature);
        post("pay/receipt", params, BaseResult.class, callBack);
    }

    private static <T extends BaseResult> void post(String path, Map<String, String> params, Class<T> clazz, CallBack<T> callBack) {
        // All the work, including reading the base address, runs on the executor thread. An
        // exception there never reaches the caller and becomes onError instead.
        EXECUTOR.execute(() -> {
            T result;
            try {
                String body = request(getBaseUrl() + path, encode(params));
                result = GSON.fromJson(body, clazz);
                // Gson returns null for an empty body; this turns that into an error instead of
                // handing a null result to onSuccess.
                if (result == null) {
                    throw new IOException("Empty reply");
                }
            } catch (Exception e) {
                // IO errors, HTTP errors and unparseable replies all end here.
                Log.e(TAG, path + " failed: " + e);
                // Some exceptions have no message, and toString then gives at least the
                // exception's class name.
                String msg = e.getMessage() != null ? e.getMessage() : e.toString();
                MAIN_HANDLER.post(() -> callBack.onError(msg));
                return;
            }
            Log.i(TAG, path + " code:" + result.getCode() + " msg:" + result.getMsg());
            // A parsed reply with a non-zero code is an error carrying the server's msg, which is
            // null if the reply has none.
            if (result.getCode() == 0) {
                MAIN_HANDLER.post(() -> callBack.onSuccess(result));
            } else {
                MAIN_HANDLER.post(() -> callBack.onError(result.getMsg()));
            }
        });
    }

    private static String getBaseUrl() {
        // The setting may be written with or without a trailing slash.
        String url = AppGlobals.getApplication().getString(custom.android.res.R.string.HG_SERVERURL).trim();
        // For example, host/api and host/api/ both become host/api/, and the path pay/types then
        // gives host/api/pay/types.
        return url.endsWith("/") ? url : url + "/";
    }

    private static String encode(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            // A missing value is sent as an empty one.
            String value = entry.getValue() == null ? "" : entry.getValue();
            builder.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8))
                    .append('=')
                    .append(URLEncoder.encode(value, StandardCharsets.UTF_8));
        }
        return builder.toString();
    }

    private static String request(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] bytes = form.getBytes(StandardCharsets.UTF_8);
            // Declaring the exact byte length lets the connection stream the body without
            // buffering it.
            connection.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            int responseCode = connection.getResponseCode();
            // Any status other than 200, other 2xx codes included, throws here, so error bodies
            // are never parsed.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + responseCode);
            }
            // Reads 4096-byte chunks until the end of the stream and decodes the whole reply as
            // UTF-8 only at the end, so a multi-byte character split across two chunks stays
            // intact.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int read;
                while ((read = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, read);
                }
                return buffer.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            // Runs after both success and failure, and releases the connection.
            connection.disconnect();
        }
    }
}
