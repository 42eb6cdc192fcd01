/*
 * Drives the WeChat entry activities under Robolectric with intents built from SDK response
 * objects, then checks what they leave in BaseApplication's static fields. setUp clears those
 * fields and starts an HttpServer on loopback that answers the token and user-info calls. It then
 * points WxConfig's credentials and URL templates at that server, and tearDown stops it. Every
 * request's path and query is recorded, so the tests can check the order of calls and that failed
 * answers made none. The login test polls the main looper in real time because the activity
 * finishes only after both HTTP replies have come back.
 */
package com.talroren.clsg.yidezhonglian.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.wancms.sdk.util.BaseApplication;
import com.wancms.sdk.util.WxConfig;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The WeChat entry activities started with the intent WeChat would send. */
@RunWith(RobolectricTestRunner.class)
public class WeChatEntryActivitiesTest {
    /**
     * Created anew in each setUp on port 0, so the OS picks a free port; the URL templates are
     * rebuilt from the port actually bound.
     */
    private HttpServer server;
    /**
     * CopyOnWriteArrayList because the server's handler thread adds entries while the test thread
     * reads them.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // These fields are static and outlive each test, so they are reset here; otherwise one
        // test's result code, response or user info would carry into the next.
        BaseApplication.resultCode = 0;
        BaseApplication.wxResp = null;
        BaseApplication.wxUserInfo = null;
        BaseApplication.payType = null;
        // the WeChat API: a token for code C-1, and the user info for that token and open id
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One handler serves every path. /token returns a token only when the query carries
        // code=C-1. Any other path returns user info only for the exact query
        // access_token=AT+1&openid=OID-9, which also checks that the token "AT 1" was URL-encoded
        // before going into the user-info URL. Everything else gets a WeChat-style errcode body.
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            // getRawQuery keeps percent-escapes, so the recorded text shows exactly how the
            // activity encoded each value.
            requests.add(exchange.getRequestURI().getPath() + "?" + query);
            String body = exchange.getRequestURI().getPath().equals("/token")
                    ? (query.contains("code=C-1") ? "{\"access_token\":\"AT 1\",\"openid\":\"OID-9\"}" : "{\"errcode\":40029}")
                    : (query.equals("access_token=AT+1&openid=OID-9") ? "{\"openid\":\"OID-9\",\"nickname\":\"Ann\"}" : "{\"errcode\":40001}");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length header is the exact byte count; closing the stream in try-with-resources
            // ends the exchange.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The secret contains '&' so the token request shows whether it was escaped: the OK test
        // expects s%26cret.
        WxConfig.appId = "wx-app";
        WxConfig.appSecret = "s&cret";
        // APPID, SECRET, CODE, ACCESS_TOKEN and OPENID are placeholders the activity fills in. The
        // OK test's first request shows APPID becoming wx-app, SECRET becoming s%26cret and CODE
        // becoming C-1.
        WxConfig.tokenUrlTemplate = base + "/token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";
        WxConfig.userInfoUrlTemplate = base + "/userinfo?access_token=ACCESS_TOKEN&openid=OPENID";
    }

    @After
    public void tearDown() {
        // A zero delay frees the port at once, before the next test starts another server.
        server.stop(0);
    }

    /**
     * Builds the intent as WeChat would deliver it: the response is serialised into extras with
     * toBundle and addressed to the given activity class.
     */
    private static Intent fromWeChat(Class<?> activity, BaseResp resp) {
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        return new Intent(RuntimeEnvironment.getApplication(), activity).putExtras(extras);
    }

    /**
     * Every auth response carries code C-1, which the server accepts, so cases differ only in
     * errCode.
     */
    private static SendAuth.Resp auth(int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = "C-1";
        return resp;
    }

    @Test
    public void okAuthFetchesTokenThenUserInfoAndFinishes() throws Exception {
        Activity activity = Robolectric.buildActivity(WXEntryActivity.class,
                fromWeChat(WXEntryActivity.class, auth(BaseResp.ErrCode.ERR_OK))).setup().get();
        // Waits up to 10 seconds, idling the main looper each round so that posted results run.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        // 200 and the nickname from the user-info body show that both calls succeeded. The first
        // request must be the token call with placeholders filled and the secret escaped, and
        // exactly two requests are made.
        assertEquals(200, BaseApplication.resultCode);
        assertEquals("Ann", new JSONObject(BaseApplication.wxUserInfo).getString("nickname"));
        assertEquals("/token?appid=wx-app&secret=s%26cret&code=C-1&grant_type=authorization_code", requests.get(0));
        assertEquals(2, requests.size());
    }

    @Test
    public void deniedCancelledOrOtherAnswersGive401AndClose() {
        // -1 stands for any error code other than denied or cancelled; each case has its own toast
        // text, and all of them give 401.
        int[] codes = {BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_USER_CANCEL, -1};
        String[] toasts = {"发送被拒绝", "发送取消", "发送返回"};
        for (int i = 0; i < codes.length; i++) {
            // Reset on each pass so the 401 checked comes from this pass's activity.
            BaseApplication.resultCode = 0;
            Activity activity = Robolectric.buildActivity(WXEntryActivity.class,
                    fromWeChat(WXEntryActivity.class, auth(codes[i]))).setup().get();
            assertEquals(401, BaseApplication.resultCode);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
        }
        // None of the failing answers reaches the server.
        assertTrue(requests.isEmpty());
    }

    @Test
    public void payEntryKeepsOnlyAWeChatPayAnswer() {
        // A bare BaseResp of type 5; the last assertion reads that type back from wxResp.
        BaseResp pay = new BaseResp(5);
        Activity notPaying = Robolectric.buildActivity(WXPayEntryActivity.class,
                fromWeChat(WXPayEntryActivity.class, pay)).setup().get();
        // With payType still null, the pay entry does not finish even for this answer.
        assertFalse(notPaying.isFinishing());

        BaseApplication.payType = "WeChatPay";
        // An auth answer is not kept even when payType is WeChatPay.
        Activity otherAnswer = Robolectric.buildActivity(WXPayEntryActivity.class,
                fromWeChat(WXPayEntryActivity.class, auth(0))).setup().get();
        assertFalse(otherAnswer.isFinishing());

        Activity paid = Robolectric.buildActivity(WXPayEntryActivity.class,
                fromWeChat(WXPayEntryActivity.class, pay)).setup().get();
        // Both conditions together, payType WeChatPay and a type-5 answer, make the activity
        // finish and store the response.
        assertTrue(paid.isFinishing());
        assertEquals(5, BaseApplication.wxResp.getType());
    }

    @Test
    public void appEntryActivityClosesOnAWeChatAnswer() {
        // A second WXEntryActivity in another package; an OK auth answer closes it at once.
        Class<com.talroren.clsg.wxapi.WXEntryActivity> entry = com.talroren.clsg.wxapi.WXEntryActivity.class;
        Activity activity = Robolectric.buildActivity(entry, fromWeChat(entry, auth(0))).setup().get();
        assertTrue(activity.isFinishing());
    }
}
