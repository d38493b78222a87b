/*
 * Builds each analytics event's properties as a JSONObject and sends that same object to
 * ThinkingDataHelper and then to KuroDataEngine. The public methods only choose the event name and
 * the property pairs; props turns the pairs into the object, and orderProps adds the order's
 * fields on top. Nothing is kept between calls. A JSONException while building is logged, and it
 * drops the property that failed along with everything after it in that loop or block.
 */
package com.kr.libcommon.tools;

import com.kr.libcommon.model.OrderInfo;
import com.kr.libcommon.report.krdata.KuroDataEngine;
import com.kr.libcommon.report.thinkingdata.ThinkingDataHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's events: each is named as its method, with its arguments as named properties, and goes
 * to both analytics engines.
 */
public class EventsReportedUtil {

    private static final EventsReportedUtil sInstance = new EventsReportedUtil();

    public static EventsReportedUtil getInstance() {
        return sInstance;
    }

    /**
     * Properties from name, value pairs.
     */
    private static JSONObject props(Object... pairs) {
        JSONObject properties = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                // Names sit at even indexes and each value at the odd index after its name, so the
                // count must be even and every name must be a String: props("code", 3, "reason",
                // "x") gives {"code":3,"reason":"x"}. A null value is not stored, because
                // JSONObject.put with null removes the name.
                properties.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return properties;
    }

    private static JSONObject orderProps(OrderInfo orderInfo, Object... pairs) {
        JSONObject properties = props(pairs);
        if (orderInfo != null) {
            try {
                // The pair lists in this class never use these five names, so the order fields sit
                // beside the caller's currency, product_name and price rather than replacing them;
                // with a null order, only the pairs are sent.
                properties.put("cp_order_id", orderInfo.getCpOrderId());
                properties.put("product_id", orderInfo.getProductId());
                properties.put("order_product_name", orderInfo.getProductName());
                properties.put("order_price", orderInfo.getPrice());
                properties.put("order_currency", orderInfo.getCurrency());
            } catch (JSONException e) {
                LogUtil.e(e);
            }
        }
        return properties;
    }

    private void report(String eventName, JSONObject properties) {
        // Both engines get the same JSONObject, ThinkingData first.
        ThinkingDataHelper.getInstance().report(eventName, properties);
        KuroDataEngine.getInstance().track(eventName, properties);
    }

    public void ss_init_succ() {
        report("ss_init_succ", props());
    }

    public void first_ssdid(String ssdid) {
        report("first_ssdid", props("ssdid", ssdid));
    }

    public void shushu_init_fail(int code, String reason) {
        // Here code is an int and goes in as a number, while submit_paybill_fail takes its code as
        // a String.
        report("shushu_init_fail", props("code", code, "reason", reason));
    }

    public void payment_show(OrderInfo orderInfo, String currency, String productName, String price) {
        report("payment_show", orderProps(orderInfo, "currency", currency, "product_name", productName, "price", price));
    }

    public void pay_method_click(OrderInfo orderInfo, String currency, String productName, String price,
                                 String payChannel, String payTypeId) {
        report("pay_method_click", orderProps(orderInfo, "currency", currency, "product_name", productName,
                "price", price, "pay_channel", payChannel, "pay_type_id", payTypeId));
    }

    public void pay_third(OrderInfo orderInfo, String currency, String orderNum, String productName, String price,
                          String payChannel, String orderType, String payMethod) {
        report("pay_third", orderProps(orderInfo, "currency", currency, "order_num", orderNum, "product_name",
                productName, "price", price, "pay_channel", payChannel, "order_type", orderType, "pay_method", payMethod));
    }

    public void submit_paybill_succ() {
        report("submit_paybill_succ", props());
    }

    public void submit_paybill_fail(String code, String msg) {
        report("submit_paybill_fail", props("code", code, "msg", msg));
    }

    public void gameOpenWebView() {
        report("gameOpenWebView", props());
    }

    public void gameOpenWebViewSucc(String source, String openType) {
        report("gameOpenWebViewSucc", props("source", source, "open_type", openType));
    }

    public void gameOpenWebViewFail(String source, String openType, String errorCode, String errorMsg) {
        report("gameOpenWebViewFail", props("source", source, "open_type", openType, "error_code", errorCode,
                "error_msg", errorMsg));
    }
}
