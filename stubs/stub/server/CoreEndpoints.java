package stub.server;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the platform server stand-in (see PlatformServer): init, test accounts, heartbeat
 * (/app/init/v3, /account/register, /account/login, /kick). Accounts live in memory for the run;
 * the init settings and the kicked uids are what the caller sets here.
 */
public final class CoreEndpoints {

    /** The game's settings that /app/init/v3 answers with (the reply's "data"); a caller may change them. */
    public static volatile JSONObject initData = defaultInitData();
    /** While true, /app/init/v3 answers 503 as a server that is down. */
    public static volatile boolean initDown = false;

    /** username -> {password, uid} */
    private static final Map<String, String[]> accounts = new ConcurrentHashMap<>();
    private static final Set<String> kicked = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger nextUid = new AtomicInteger(10001);

    /** From now on the heartbeat of uid answers 403. */
    public static void kick(String uid) {
        kicked.add(uid);
    }

    /** Every key the SDK reads from the init reply, all switched off. */
    public static JSONObject defaultInitData() {
        try {
            return new JSONObject()
                    .put("platform", "").put("platform_data", "").put("orientation", "1")
                    .put("is_checking", 0).put("is_open_gdt_buy", 0).put("is_open_real_name", 1)
                    .put("buy_activity", 0).put("h5_game_url", "").put("game_spirit_url", "").put("svip_url", "")
                    .put("show_game_spirit", 0).put("show_svip", 0).put("replace_h5_url", new JSONArray())
                    .put("verify_v3", new JSONObject().put("open", "0").put("fork_limit_pay", "0"))
                    .put("is_switch_channel", 0).put("to_bn_app_key", "")
                    .put("update", new JSONObject().put("type", 0).put("notice", "").put("url", ""));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void register(PlatformServer server) {
        server.on("/app/init/v3", request -> {
            if (initDown) {
                return PlatformServer.Reply.status(503);
            }
            if (isEmpty(request.params.get("gameId")) || isEmpty(request.params.get("appId"))) {
                return fail("缺少游戏参数");
            }
            return ok(initData);
        });
        server.on("/account/register", request -> {
            String name = request.params.get("username");
            String password = request.params.get("password");
            if (isEmpty(name) || isEmpty(password)) {
                return fail("账号或密码为空");
            }
            synchronized (accounts) {
                if (accounts.containsKey(name)) {
                    return fail("账号已存在");
                }
                String uid = String.valueOf(nextUid.getAndIncrement());
                accounts.put(name, new String[]{password, uid});
                return ok(new JSONObject().put("uid", uid).put("username", name));
            }
        });
        server.on("/account/login", request -> {
            String[] account = accounts.get(String.valueOf(request.params.get("username")));
            if (account == null || !account[0].equals(request.params.get("password"))) {
                return fail("账号或密码错误");
            }
            return ok(new JSONObject().put("uid", account[1]).put("username", request.params.get("username"))
                    .put("token", UUID.randomUUID().toString()));
        });
        server.on("/kick", request -> kicked.contains(request.params.get("uid"))
                ? PlatformServer.Reply.status(403) : ok(new JSONObject()));
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static PlatformServer.Reply ok(JSONObject data) throws Exception {
        return PlatformServer.Reply.json(new JSONObject().put("ret", 0).put("msg", "ok")
                .put("content", new JSONObject().put("data", data)).toString());
    }

    private static PlatformServer.Reply fail(String msg) throws Exception {
        return PlatformServer.Reply.json(new JSONObject().put("ret", 1).put("msg", msg).toString());
    }
}
