// Stand-in for the pay server, for tests and manual runs on this machine only (it listens on
// 127.0.0.1). It keeps pay lists, orders and receipts in memory, so everything is lost on stop.
package com.kr.stub.payserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Answers pay/types, pay/order, pay/query and pay/receipt as form POSTs with JSON replies, and
 * serves the web pay pages and method icons as GETs.
 */
public class PayServerStub {

    /** The methods this server knows. setPayTypes() picks which of them are offered. */
    private static final PayMethod[] KNOWN_METHODS = {
            new PayMethod(1, "Card", "card"),
            new PayMethod(2, "Wallet", "wallet"),
            new PayMethod(3, "Bank transfer", "bank"),
    };

    private static final byte[] ICON_PNG = makePng();

    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final String mBaseUrl;

    private volatile List<PayMethod> mPayTypes = Arrays.asList(KNOWN_METHODS);
    private volatile boolean mFailReceipts;
    private volatile String mLastOrderNum;

    private final Set<String> mOrderTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, Order> mOrders = new ConcurrentHashMap<>();
    private final List<String[]> mReceipts = new CopyOnWriteArrayList<>();
    private final AtomicInteger mOrderCounter = new AtomicInteger();

    private PayServerStub(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
        mExecutor = Executors.newFixedThreadPool(4, r -> {
            Thread thread = new Thread(r, "PayServerStub");
            thread.setDaemon(true);
            return thread;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
    }

    public static PayServerStub start(int port) {
        try {
            PayServerStub stub = new PayServerStub(port);
            stub.mServer.start();
            return stub;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start pay server stub on port " + port, e);
        }
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        PayServerStub stub = start(port);
        System.out.println("Pay server stub listening on " + stub.mBaseUrl + "/");
    }

    /** Offers only the known methods with these ids, in this order. No ids means no methods. */
    public void setPayTypes(int... ids) {
        List<PayMethod> list = new ArrayList<>();
        for (int id : ids) {
            PayMethod method = findMethod(id);
            if (method != null) {
                list.add(method);
            }
        }
        mPayTypes = list;
    }

    /** While true, receipt reports are refused with code 500 and not kept. */
    public void setFailReceipts(boolean fail) {
        mFailReceipts = fail;
    }

    /** Each entry is {order_num, purchase, signature}, in the order received. */
    public List<String[]> getReceipts() {
        return new ArrayList<>(mReceipts);
    }

    public void markPaid(String orderNum) {
        Order order = mOrders.get(orderNum);
        if (order != null) {
            order.paid = true;
        }
    }

    public String lastOrderNum() {
        return mLastOrderNum;
    }

    public Order getOrder(String orderNum) {
        return mOrders.get(orderNum);
    }

    /** One order as the SDK made it. */
    public static class Order {
        private final String orderNum;
        private final int payTypeId;
        private final String orderToken;
        private final String cpOrderId;
        private final String productId;
        private final String productName;
        private final String price;
        private final String currency;
        private volatile boolean paid;

        Order(String orderNum, int payTypeId, Map<String, String> params) {
            this.orderNum = orderNum;
            this.payTypeId = payTypeId;
            this.orderToken = params.get("order_token");
            this.cpOrderId = params.get("cp_order_id");
            this.productId = params.get("product_id");
            this.productName = params.get("product_name");
            this.price = params.get("price");
            this.currency = params.get("currency");
        }

        public String getOrderNum() {
            return orderNum;
        }

        public int getPayTypeId() {
            return payTypeId;
        }

        public String getOrderToken() {
            return orderToken;
        }

        public String getCpOrderId() {
            return cpOrderId;
        }

        public String getProductId() {
            return productId;
        }

        public String getProductName() {
            return productName;
        }

        public String getPrice() {
            return price;
        }

        public String getCurrency() {
            return currency;
        }

        public boolean isPaid() {
            return paid;
        }
    }

    private static class PayMethod {
        final int id;
        final String name;
        final String channel;

        PayMethod(int id, String name, String channel) {
            this.id = id;
            this.name = name;
            this.channel = channel;
        }
    }

    private static PayMethod findMethod(int id) {
        for (PayMethod method : KNOWN_METHODS) {
            if (method.id == id) {
                return method;
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(parseForm(readBody(exchange.getRequestBody())));
            }
            if (path.startsWith("/icon/")) {
                send(exchange, 200, "image/png", ICON_PNG);
                return;
            }
            switch (path) {
                case "/pay/types":
                case "/pay/order":
                case "/pay/query":
                case "/pay/receipt":
                    if (!"POST".equals(exchange.getRequestMethod())) {
                        sendText(exchange, 405, "text/plain", "POST only");
                    } else {
                        sendText(exchange, 200, "application/json; charset=UTF-8", mGson.toJson(api(path, params)));
                    }
                    break;
                case "/pay/page":
                    sendText(exchange, 200, "text/html; charset=UTF-8", payPage(params.get("order_num")));
                    break;
                case "/pay/success":
                    sendText(exchange, 200, "text/html; charset=UTF-8", html("Payment done", "<p>Order " + escape(params.get("order_num")) + " is paid.</p>"));
                    break;
                case "/pay/failed":
                    sendText(exchange, 200, "text/html; charset=UTF-8", html("Payment failed", "<p>Order " + escape(params.get("order_num")) + " is not paid.</p>"));
                    break;
                default:
                    sendText(exchange, 404, "text/plain", "not found");
            }
        } finally {
            exchange.close();
        }
    }

    private Map<String, Object> api(String path, Map<String, String> params) {
        if (isEmpty(params.get("access_token"))) {
            return reply(401, "invalid token", null);
        }
        switch (path) {
            case "/pay/types":
                return payTypes(params);
            case "/pay/order":
                return order(params);
            case "/pay/query":
                return query(params);
            default:
                return receipt(params);
        }
    }

    private Map<String, Object> payTypes(Map<String, String> params) {
        Map<String, Object> propInfo = new LinkedHashMap<>();
        propInfo.put("name", params.get("product_name"));
        propInfo.put("price", params.get("price"));
        propInfo.put("currency", params.get("currency"));
        propInfo.put("currencyCode", params.get("currency"));
        List<Map<String, Object>> payTypeList = new ArrayList<>();
        for (PayMethod method : mPayTypes) {
            Map<String, Object> payType = new LinkedHashMap<>();
            payType.put("id", method.id);
            payType.put("name", method.name);
            payType.put("icon", mBaseUrl + "/icon/" + method.id + ".png");
            payType.put("payChannel", method.channel);
            payType.put("orderType", "web");
            payTypeList.add(payType);
        }
        String orderToken = UUID.randomUUID().toString().replace("-", "");
        mOrderTokens.add(orderToken);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("propInfo", propInfo);
        data.put("payTypeList", payTypeList);
        data.put("orderToken", orderToken);
        return reply(0, "success", data);
    }

    private Map<String, Object> order(Map<String, String> params) {
        String orderToken = params.get("order_token");
        if (isEmpty(orderToken) || !mOrderTokens.contains(orderToken)) {
            return reply(1, "invalid order token", null);
        }
        int payTypeId;
        try {
            payTypeId = Integer.parseInt(params.get("pay_type_id"));
        } catch (NumberFormatException e) {
            payTypeId = -1;
        }
        String orderNum = "KR" + mOrderCounter.incrementAndGet();
        mOrders.put(orderNum, new Order(orderNum, payTypeId, params));
        mLastOrderNum = orderNum;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderNum", orderNum);
        // A method this server does not know has no pay page.
        data.put("orderUrl", findMethod(payTypeId) != null ? mBaseUrl + "/pay/page?order_num=" + orderNum : "");
        data.put("successUrl", mBaseUrl + "/pay/success?order_num=" + orderNum);
        data.put("failedUrl", mBaseUrl + "/pay/failed?order_num=" + orderNum);
        return reply(0, "success", data);
    }

    private Map<String, Object> query(Map<String, String> params) {
        String orderNum = params.get("order_num");
        Order order = orderNum == null ? null : mOrders.get(orderNum);
        if (order == null) {
            return reply(2, "order not found", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("status", order.paid ? 0 : 1);
        return reply(0, "success", data);
    }

    private Map<String, Object> receipt(Map<String, String> params) {
        if (mFailReceipts) {
            return reply(500, "receipt report failed", null);
        }
        mReceipts.add(new String[]{params.get("order_num"), params.get("purchase"), params.get("signature")});
        return reply(0, "success", null);
    }

    private static Map<String, Object> reply(int code, String msg, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("msg", msg);
        if (data != null) {
            reply.put("data", data);
        }
        return reply;
    }

    private String payPage(String orderNum) {
        Order order = orderNum == null ? null : mOrders.get(orderNum);
        if (order == null) {
            return html("Order not found", "<p>No order " + escape(orderNum) + ".</p>");
        }
        return html("Pay " + escape(order.productName),
                "<p>Order " + escape(orderNum) + ": " + escape(order.productName) + ", "
                        + escape(order.price) + " " + escape(order.currency) + "</p>"
                        + "<p><a href=\"" + mBaseUrl + "/pay/success?order_num=" + orderNum + "\">Done</a></p>"
                        + "<p><a href=\"" + mBaseUrl + "/pay/failed?order_num=" + orderNum + "\">Cancel</a></p>");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (isEmpty(form)) {
            return params;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int index = pair.indexOf('=');
            String key = index < 0 ? pair : pair.substring(0, index);
            String value = index < 0 ? "" : pair.substring(index + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int read;
        while ((read = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        return buffer.toString(StandardCharsets.UTF_8.name());
    }

    private static void sendText(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** A 1x1 grey PNG: signature, IHDR, IDAT and IEND chunks. */
    private static byte[] makePng() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // Width 1, height 1, bit depth 8, color type 6 (RGBA), default compression, filter, no interlace.
        writeChunk(png, "IHDR", new byte[]{0, 0, 0, 1, 0, 0, 0, 1, 8, 6, 0, 0, 0});
        // One scanline: filter byte 0 then one RGBA pixel.
        Deflater deflater = new Deflater();
        deflater.setInput(new byte[]{0, (byte) 0x88, (byte) 0x88, (byte) 0x88, (byte) 0xff});
        deflater.finish();
        byte[] buffer = new byte[64];
        int length = deflater.deflate(buffer);
        deflater.end();
        writeChunk(png, "IDAT", Arrays.copyOf(buffer, length));
        writeChunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void writeChunk(ByteArrayOutputStream png, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(png, data.length);
        png.writeBytes(typeBytes);
        png.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(png, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}
