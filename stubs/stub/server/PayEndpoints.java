package stub.server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the platform server stand-in (see PlatformServer): pay switch, orders, order status, pay page (/api/init, /api/preRequest, /api/request, /pay/request, /api/getOrderInfo, /pay/center).
 * It checks each signed request with the game's PAY_SIGN (read from the game's config, as the
 * platform knows it), makes orders and keeps them unpaid: only a test's own markPaid pays one.
 */
public final class PayEndpoints {

    /** Coins per yuan that the platform has on record for the game. */
    static final String EXCHANGE_RATE = "10";

    private static final Map<String, Boolean> paid = new ConcurrentHashMap<>();
    private static final AtomicInteger lastOrder = new AtomicInteger();
    private static volatile boolean platformPayOpen;
    private static volatile boolean down;
    private static volatile int limitRet;
    private static volatile String limitMsg = "";
    private static volatile String paySign;

    /** What the pay switch (/api/init) says: true sends orders to the platform's own pay page. */
    public static void openPlatformPay(boolean open) {
        platformPayOpen = open;
    }

    /** The answer of the spending-limit check (/api/preRequest): ret 0 allows, 2 shows msg, other refuses. */
    public static void limitPay(int ret, String msg) {
        limitRet = ret;
        limitMsg = msg;
    }

    /** While down, every pay endpoint answers HTTP 503. */
    public static void setDown(boolean isDown) {
        down = isDown;
    }

    /** The user paid this order in the wallet. */
    public static void markPaid(String orderId) {
        paid.replace(orderId, true);
    }

    static void register(PlatformServer server) {
        server.on("/api/init", r -> down ? PlatformServer.Reply.status(503)
                : ok("{\"is_open\":" + (platformPayOpen ? 1 : 0) + "}"));
        server.on("/api/preRequest", r -> {
            if (down) {
                return PlatformServer.Reply.status(503);
            }
            if (!signed(r.params)) {
                return fail(1, "签名错误");
            }
            return limitRet == 0 ? ok("{}") : fail(limitRet, limitMsg);
        });
        server.on("/api/request", r -> {
            PlatformServer.Reply refused = refuseOrder(r.params);
            if (refused != null) {
                return refused;
            }
            String orderId = newOrder("YH");
            String sign = md5("orderId=" + orderId + "amount=" + r.params.get("amount") + paySign());
            return ok("{\"orderId\":\"" + orderId + "\",\"sign\":\"" + sign + "\",\"notifyUrl\":\"" + server.url()
                    + "/pay/notify\",\"exchangeRate\":\"" + EXCHANGE_RATE + "\"}");
        });
        server.on("/pay/request", r -> {
            PlatformServer.Reply refused = refuseOrder(r.params);
            if (refused != null) {
                return refused;
            }
            String payType = r.params.get("payType");
            if (!"alipay".equals(payType) && !"wxpay".equals(payType)) {
                return fail(1, "不支持的支付方式");
            }
            String orderId = newOrder("YHP");
            return ok("alipay".equals(payType)
                    ? "{\"order_id\":\"" + orderId + "\",\"pay_url\":\"" + server.url() + "/pay/wap?order_id=" + orderId + "\"}"
                    : "{\"order_id\":\"" + orderId + "\",\"pay_info\":\"prepayid=" + orderId + "&package=WAP\"}");
        });
        server.on("/pay/wap", r -> html("<p>订单 " + escape(r.params.get("order_id")) + " : "
                + (Boolean.TRUE.equals(paid.get(r.params.get("order_id"))) ? "已支付" : "待支付") + "</p>"));
        server.on("/api/getOrderInfo", r -> {
            if (down) {
                return PlatformServer.Reply.status(503);
            }
            if (!signed(r.params)) {
                return fail(1, "签名错误");
            }
            Boolean isPaid = paid.get(String.valueOf(r.params.get("orderId")));
            return isPaid == null ? fail(1, "订单不存在")
                    : ok("{\"order_id\":\"" + r.params.get("orderId") + "\",\"status\":" + (isPaid ? 1 : 0) + "}");
        });
        server.on("/pay/center", r -> {
            String fee;
            try {
                fee = String.valueOf(Integer.parseInt(r.params.get("total_fee")) / 100.0);
            } catch (Exception e) {
                fee = "?";
            }
            return html("<h3>" + escape(r.params.get("product")) + "</h3><p>" + fee + " 元</p>"
                    + "<button onclick=\"JavaInterface.pay(1000)\">支付宝</button>"
                    + "<button onclick=\"JavaInterface.pay(2000)\">微信支付</button>");
        });
    }

    /** Why an order request can't become an order, or null when it can. */
    private static PlatformServer.Reply refuseOrder(Map<String, String> params) {
        if (down) {
            return PlatformServer.Reply.status(503);
        }
        if (!signed(params)) {
            return fail(1, "签名错误");
        }
        try {
            if (Integer.parseInt(params.get("amount")) > 0) {
                return null;
            }
        } catch (NumberFormatException e) {
            // not a whole number of fen
        }
        return fail(1, "订单金额错误");
    }

    private static String newOrder(String prefix) {
        String orderId = prefix + lastOrder.incrementAndGet();
        paid.put(orderId, false);
        return orderId;
    }

    /** The sign MyCommon.getSign gives: md5 of key=value in key order, then the pay sign; "sandbox" is not signed. */
    static boolean signed(Map<String, String> params) {
        TreeMap<String, String> sorted = new TreeMap<>(params);
        String sign = sorted.remove("sign");
        sorted.remove("sandbox");
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            content.append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(content + paySign()).equals(sign);
    }

    private static String paySign() {
        if (paySign == null) {
            try {
                String config = new String(Files.readAllBytes(Paths.get(System.getProperty("basedir", "."),
                        "src/main/assets/yhsdk/config/sdk_config.json")), StandardCharsets.UTF_8);
                Matcher m = Pattern.compile("\"PAY_SIGN\"\\s*:\\s*\"([^\"]*)\"").matcher(config);
                paySign = m.find() ? m.group(1) : "";
            } catch (Exception e) {
                throw new IllegalStateException("the game's config is not readable", e);
            }
        }
        return paySign;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static PlatformServer.Reply ok(String data) {
        return PlatformServer.Reply.json("{\"ret\":0,\"msg\":\"ok\",\"content\":{\"data\":" + data + "}}");
    }

    private static PlatformServer.Reply fail(int ret, String msg) {
        return PlatformServer.Reply.json("{\"ret\":" + ret + ",\"msg\":\"" + msg.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
    }

    private static PlatformServer.Reply html(String body) {
        return new PlatformServer.Reply(200, "text/html; charset=utf-8",
                ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
