package stub.server;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Part of the platform server stand-in (see PlatformServer): real-name info and binding, update download (/user/info/v2, /user/bind, the .apk).
 * Accounts are kept per uid: a test sets what the server knows of one with {@link #setAccount}, and
 * /user/bind writes the bound name and id card (and whether the holder is an adult) into it.
 * {@link #publish} serves a file under /download/.
 */
public final class RealNameEndpoints {

    private static final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    private static PlatformServer server;

    static void register(PlatformServer platformServer) {
        server = platformServer;
        server.on("/user/info/v2", RealNameEndpoints::info);
        server.on("/user/bind", RealNameEndpoints::bind);
    }

    /** What the server knows of an account; verifyV3 is the JSON text of its "verify_v3" block (null: none). */
    public static void setAccount(String uid, String realName, String idCard, String isVerifyV3, String verifyV3) throws Exception {
        JSONObject account = new JSONObject();
        account.put("real_name", realName);
        account.put("id_card", idCard);
        account.put("is_verify_v3", isVerifyV3);
        if (verifyV3 != null) {
            account.put("verify_v3", new JSONObject(verifyV3));
        }
        accounts.put(uid, account);
    }

    /** Serves bytes at /download/name; answers the full URL. */
    public static String publish(String name, byte[] bytes) {
        server.on("/download/" + name, request -> new PlatformServer.Reply(200, "application/vnd.android.package-archive", bytes));
        return server.url() + "/download/" + name;
    }

    private static JSONObject account(String uid) throws Exception {
        JSONObject account = accounts.get(uid);
        if (account == null) {
            account = new JSONObject().put("real_name", "").put("id_card", "").put("is_verify_v3", "");
            accounts.put(uid, account);
        }
        return account;
    }

    private static PlatformServer.Reply info(PlatformServer.Request request) throws Exception {
        String uid = request.params.get("uid");
        if (uid == null || uid.isEmpty()) {
            return error("缺少uid");
        }
        return ok(account(uid));
    }

    private static PlatformServer.Reply bind(PlatformServer.Request request) throws Exception {
        String uid = request.params.get("uid");
        String name = request.params.get("real_name");
        String idCard = request.params.get("id_card");
        if (uid == null || uid.isEmpty()) {
            return error("缺少uid");
        }
        if (name == null || name.trim().isEmpty()) {
            return error("姓名不能为空");
        }
        Calendar birth = birthOf(idCard);
        if (birth == null) {
            return error("身份证号码格式错误");
        }
        JSONObject account = account(uid);
        account.put("real_name", name.trim());
        account.put("id_card", idCard);
        JSONObject verify = account.optJSONObject("verify_v3");
        if (verify == null) {
            verify = new JSONObject();
            account.put("verify_v3", verify);
        }
        birth.add(Calendar.YEAR, 18);
        verify.put("is_adult", birth.after(Calendar.getInstance()) ? "0" : "1");
        return ok(account);
    }

    /** The birth date of an 18-character id card number (date and check character valid), else null. */
    static Calendar birthOf(String idCard) {
        if (idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
            return null;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(idCard.charAt(17))) {
            return null;
        }
        int year = Integer.parseInt(idCard.substring(6, 10));
        int month = Integer.parseInt(idCard.substring(10, 12));
        int day = Integer.parseInt(idCard.substring(12, 14));
        Calendar birth = Calendar.getInstance();
        birth.setLenient(false);
        birth.clear();
        birth.set(year, month - 1, day);
        try {
            return birth.after(Calendar.getInstance()) ? null : birth;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static PlatformServer.Reply ok(JSONObject data) throws Exception {
        JSONObject reply = new JSONObject().put("ret", 0).put("msg", "ok").put("content", new JSONObject().put("data", data));
        return PlatformServer.Reply.json(reply.toString());
    }

    private static PlatformServer.Reply error(String msg) throws Exception {
        return PlatformServer.Reply.json(new JSONObject().put("ret", 1).put("msg", msg).toString());
    }
}
