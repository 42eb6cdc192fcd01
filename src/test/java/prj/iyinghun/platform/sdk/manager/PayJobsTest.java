/*
 * Runs the pay jobs end to end against the local PlatformServer, whose behaviour PayEndpoints
 * switches. The game's buy goes through YH_Platform, which hands the order to the channel or opens
 * BuyActivity or WebViewActivity, and the test reads back the codes and JSON given to the game
 * callback. setUp leaves an initialised game signed in as uid 10001, with a channel that records
 * each order and answers 33. It also resets the pay switch, the pay limit and the outage flag.
 * Replies come in real time, so until() idles the main looper in a loop. Pages are driven with
 * controllers, clicks on views found by resource name, and pause/resume as the return from the
 * wallet.
 */
package prj.iyinghun.platform.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import prj.iyinghun.platform.sdk.LocalServerApp;
import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.buy.BuyActivity;
import prj.iyinghun.platform.sdk.buy.BuyManager;
import prj.iyinghun.platform.sdk.common.UIManager;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.realname.view.HintDialog;
import prj.iyinghun.platform.sdk.ui.webview.JavaInterface;
import prj.iyinghun.platform.sdk.ui.webview.WebViewActivity;
import prj.iyinghun.unity.sdk.BnUnitySDK;
import stub.server.PayEndpoints;
import stub.server.PlatformServer;

/** The pay jobs, from the game's buy to the answer, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class PayJobsTest {

    /**
     * codes and answers grow together in callback order, so index i in both is the game's i-th
     * answer; tests wait on codes.size().
     */
    private final List<Integer> codes = new ArrayList<>();
    private final List<JSONObject> answers = new ArrayList<>();
    private final ICallback game = (code, data) -> {
        codes.add(code);
        answers.add(data);
    };
    /** The channel: keeps the order it is asked to bill and answers unpaid. */
    private final List<HashMap<String, Object>> billed = new ArrayList<>();
    private Activity activity;

    /**
     * The game as init and sign-in leave it: initialised, signed in on its activity (uid 10001), the
     * init reply's settings kept by the backend (initReply), and a channel that bills unpaid.
     */
    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The Unity bridge used in unityPayNeedsJsonAndAUser runs with this activity as the
        // current one.
        UnityPlayer.currentActivity = activity;
        ChannelManager.getInstance().init(activity);
        YH_Common.getInstance().setInitStatus(true);
        // The instance initializer also points the inherited iAppStatus and iYH_Update fields at
        // this channel.
        YH_Common.channelApi = new ChannelAPI() {
            {
                iAppStatus = this;
                iYH_Update = this;
            }

            @Override
            public void buy(Activity a, HashMap<String, Object> orderInfo, ICallback callback) {
                billed.add(orderInfo);
                callback.onFinished(33, MyCommon.jsonData("未支付", String.valueOf(orderInfo.get("yh_order_id")), 33, "channel"));
            }
        };
        // Login goes first, then the uid is set directly so every buy has a signed-in user.
        YH_Common.getInstance().login(activity, game);
        UserInfo.getInstance().setUid("10001");
        // The server's switches persist across tests, so each test starts with the pay switch
        // closed, no pay limit and the server up.
        PayEndpoints.openPlatformPay(false);
        PayEndpoints.limitPay(0, "");
        PayEndpoints.setDown(false);
        // An empty init reply means no platform page: with it, buys go straight to the channel, as
        // channelPayGetsTheSignedOrder shows.
        initReply("{}");
    }

    private static void initReply(String data) throws Exception {
        YH_Platform.keepInitData(new JSONObject(data));
    }

    /**
     * Every order is identical except amount, which is passed as a string so that malformed values
     * such as "6.00" can be tried.
     */
    private void buy(String amount) {
        HashMap<String, Object> order = new HashMap<>();
        order.put("cp_order_id", "cp-1");
        order.put("role_id", "r1");
        order.put("role_name", "hero");
        order.put("role_level", 10);
        order.put("vip_level", 1);
        order.put("server_id", "s1");
        order.put("product_name", "60 gems");
        order.put("product_id", "p60");
        order.put("product_count", 1);
        order.put("amount", amount);
        order.put("notify_url", "http://game.example/notify");
        prj.iyinghun.platform.sdk.YH_Platform.getInstance().buy(activity, order, game);
    }

    /** Runs the main looper until done, waiting in real time for the server's answers. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // A 20-second real-time limit; the looper is idled before each check so that answers
        // posted to the main thread run.
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("no answer in time");
            }
            Thread.sleep(10);
        }
    }

    private void untilAnswers(int n) throws InterruptedException {
        until(() -> codes.size() >= n);
    }

    /**
     * Called each time the server is needed; tests compare its url with the addresses the SDK
     * built. Checked exceptions become IllegalStateException so lambdas can use it.
     */
    private static PlatformServer server() {
        try {
            return PlatformServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The latest request on a path; it throws if the path has none.
     */
    private static PlatformServer.Request last(String path) {
        List<PlatformServer.Request> found = server().requests(path);
        return found.get(found.size() - 1);
    }

    /**
     * Ids are looked up by resource name through UIManager.
     */
    private static <T extends View> T view(Activity page, String name) {
        return page.findViewById(UIManager.getID(page, name));
    }

    /**
     * Reads the top-left pixel of the bitmap background, which differs between the selected and
     * unselected pay marks.
     */
    private static int color(View v) {
        return ((BitmapDrawable) v.getBackground()).getBitmap().getPixel(0, 0);
    }

    /**
     * Takes the intent the buy started from the game's activity, checks that it is BuyActivity,
     * and builds the page from it.
     */
    private ActivityController<BuyActivity> buyPage() {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuyActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(BuyActivity.class, started).setup();
    }

    /** Waits until the page hands the user to the wallet, and gives the wallet's address. */
    private static Uri wallet(Activity page) throws InterruptedException {
        // peek waits without consuming; get then removes the intent so a later wait looks for a
        // new start.
        until(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData();
    }

    @Test
    public void unityPayNeedsJsonAndAUser() throws Exception {
        // System.out is captured because the payCallBack messages are checked there; it is
        // restored in finally even if a step throws.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            BnUnitySDK.getInstance().init(0, false, "1.0.0", "GameObject");
            // idleFor advances the main looper clock by one second so that work init scheduled
            // with a delay runs.
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            BnUnitySDK.getInstance().pay("not json");
            shadowOf(Looper.getMainLooper()).idle();
            // Text that is not JSON produces no payCallBack at all. With an empty uid, a JSON
            // order gets a payCallBack with retCode 33 and a message that the user id is null.
            assertFalse(out.toString("UTF-8").contains("payCallBack"));
            UserInfo.getInstance().setUid("");
            BnUnitySDK.getInstance().pay("{\"amount\":600,\"product_name\":\"60 gems\"}");
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setOut(stdout);
        }
        String sent = out.toString("UTF-8");
        assertTrue(sent, sent.contains("payCallBack") && sent.contains("\"retCode\":33") && sent.contains("当前用户 UserID 为 null"));
    }

    @Test
    public void nativePageUnpaidThenPaid() throws Exception {
        // Platform yinghun with buy_activity 1 makes the buy open the native page.
        initReply("{\"platform\":\"yinghun\",\"buy_activity\":1}");
        buy("600");
        ActivityController<BuyActivity> first = buyPage();
        BuyActivity page = first.get();
        assertEquals("60 gems", ((TextView) view(page, "iyh_tv_product_name")).getText().toString());
        // The amount "600" shows as 6.0: it is taken in fen and shown divided by 100.
        assertEquals("6.0", ((TextView) view(page, "iyh_tv_product_amount")).getText().toString());
        // The ali mark starts selected; tapping the wx row moves the selected colour to the wx
        // mark and off the ali one.
        int selected = color(view(page, "iyh_iv_ali_buyment_select"));
        assertNotEquals(selected, color(view(page, "iyh_iv_wx_buyment_select")));
        view(page, "iyh_wx_view").performClick();
        assertEquals(selected, color(view(page, "iyh_iv_wx_buyment_select")));
        assertNotEquals(selected, color(view(page, "iyh_iv_ali_buyment_select")));
        // OK with wx selected sends payType wxpay and opens a wallet URI that is payScheme
        // followed by prepayid=.
        view(page, "iyh_btn_ok").performClick();
        assertTrue(BuyManager.payScheme.endsWith("://wap/pay?")); // the WeChat pay scheme
        assertTrue(wallet(page).toString().startsWith(BuyManager.payScheme + "prepayid="));
        assertEquals("wxpay", last("/pay/request").params.get("payType"));
        ShadowDialog.getLatestDialog().dismiss(); // the page's dialog is gone before the payer answers
        // pause/resume is the return from the wallet: the page checks the order, the game gets 37
        // while it is unpaid, and the page finishes.
        first.pause().resume();
        untilAnswers(1);
        assertEquals(37, (int) codes.get(0));
        assertTrue(page.isFinishing());

        // A second buy with the default selection opens the server's /pay/wap page. Marking that
        // order_id paid before resume turns the answer into 32.
        buy("600");
        ActivityController<BuyActivity> second = buyPage();
        view(second.get(), "iyh_btn_ok").performClick();
        Uri alipay = wallet(second.get());
        assertTrue(alipay.toString().startsWith(server().url() + "/pay/wap"));
        PayEndpoints.markPaid(alipay.getQueryParameter("order_id"));
        second.pause().resume();
        untilAnswers(2);
        assertEquals(32, (int) codes.get(1));
    }

    @Test
    public void webPageFromThePaySwitch() throws Exception {
        // With the server's pay switch open, the buy starts WebViewActivity instead of the native
        // page or the channel.
        PayEndpoints.openPlatformPay(true);
        buy("600");
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, started).setup();
        WebViewActivity page = controller.get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The page loads /pay/center with total_fee and the product name, whose space is encoded
        // as %20.
        assertEquals(server().url() + "/pay/center?total_fee=600&product=60%20gems", shadowOf(web).getLastLoadedUrl());
        assertEquals("cp-1", page.getBasicParams().get("cp_order_id"));
        ((JavaInterface) shadowOf(web).getJavascriptInterface("JavaInterface")).pay(2000);
        // The JavaInterface pay call just before, made as the page's script would make it, opens
        // the wallet; on resume the game gets 37 and the page closes.
        assertTrue(wallet(page).toString().startsWith(BuyManager.payScheme));
        controller.pause().resume();
        untilAnswers(1);
        assertEquals(37, (int) codes.get(0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void channelPayGetsTheSignedOrder() throws Exception {
        // With the default init reply the order goes to the channel. It carries a YH-prefixed
        // order id, the server's notify URL, rate 10 and a 32-character sign, and the channel's 33
        // reaches the game.
        buy("600");
        ShadowDialog.getLatestDialog().dismiss(); // its activity is gone before the order is answered
        untilAnswers(1);
        assertEquals(1, billed.size());
        HashMap<String, Object> order = billed.get(0);
        assertTrue(String.valueOf(order.get("yh_order_id")).startsWith("YH"));
        assertEquals(server().url() + "/pay/notify", order.get("yh_notify_url"));
        assertEquals("10", order.get("rate"));
        assertEquals(32, String.valueOf(order.get("sign")).length());
        assertEquals(33, (int) codes.get(0));

        // Neither an amount of 0 nor a server outage reaches the channel: after four buys, only
        // the first and the last were billed.
        buy("0");
        untilAnswers(2);
        assertEquals(33, (int) codes.get(1));
        assertEquals("订单金额错误", answers.get(1).optString("msg"));

        PayEndpoints.setDown(true);
        buy("600");
        untilAnswers(3);
        assertEquals(33, (int) codes.get(2));
        PayEndpoints.setDown(false);
        buy("600");
        untilAnswers(4);
        assertEquals(2, billed.size());
    }

    @Test
    public void realNameLimitDecidesBeforeThePay() throws Exception {
        // verify_v3 open with fork_limit_pay 1 sends a preRequest with the amount before the page
        // opens; backing out of the page gives 34.
        initReply("{\"platform\":\"yinghun\",\"buy_activity\":1,\"verify_v3\":{\"open\":\"1\",\"fork_limit_pay\":\"1\"}}");
        buy("600");
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("600", last("/api/preRequest").params.get("amount"));
        buyPage().get().onBackPressed();
        assertEquals(34, (int) codes.get(0));

        // A limit ret of 5 ends the buy with a fixed prefix followed by the server's text; an
        // outage gives 33 with a fixed server-error message.
        PayEndpoints.limitPay(5, "未成年");
        buy("600");
        untilAnswers(2);
        assertEquals("充值失败，未成年", answers.get(1).optString("msg"));

        PayEndpoints.setDown(true);
        buy("600");
        untilAnswers(3);
        assertEquals(33, (int) codes.get(2));
        assertEquals("充值失败 , 服务器异常 请稍候重试", answers.get(2).optString("msg"));

        // ret 2: the server's message in a hint whose one button ends the buy with 33.
        PayEndpoints.setDown(false);
        PayEndpoints.limitPay(2, "<b>今日已达充值上限</b>");
        buy("600");
        // Polls up to 3 seconds for the hint; while it shows, no answer is sent, so codes stays at
        // 3.
        long end = System.currentTimeMillis() + 3000;
        while (hint() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(3, codes.size());
        // Finds the button by its text in the dialog's view tree; the HTML in the server message
        // comes back to the game unchanged.
        assertTrue(clickText(hint().getWindow().getDecorView(), "暂不充值"));
        untilAnswers(4);
        assertEquals(33, (int) codes.get(3));
        assertEquals("<b>今日已达充值上限</b>", answers.get(3).optString("msg"));
    }

    /**
     * The first HintDialog still showing, or null if there is none.
     */
    private static Dialog hint() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof HintDialog && d.isShowing()) {
                return d;
            }
        }
        return null;
    }

    /**
     * Depth-first search for a TextView whose text equals the given one; clicks the first match
     * and returns performClick's result.
     */
    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void failedPaysAndTheirStatisticsAreReportedEvenWhenTheAmountIsNoWholeNumber() throws Exception {
        initReply("{\"platform\":\"yinghun\",\"buy_activity\":1}");
        buy("600");
        // Closing the page gives 34 and error events for the unfinished pay and the cancel, but
        // none for the statistics report.
        view(buyPage().get(), "iyh_btn_close").performClick();
        assertEquals(34, (int) codes.get(0));
        until(() -> errorEvents().contains("支付-支付未完成"));
        assertTrue(errorEvents().contains("支付取消"));
        assertFalse(errorEvents().contains("支付-进行第三方统计SDK支付上报数据异常"));

        // "6.00" is read as 6 fen: the pay statistics go out and the order is let go, as are the answer and its report.
        initReply("{}");
        buy("6.00");
        untilAnswers(2);
        assertEquals(33, (int) codes.get(1));
        until(() -> errorEvents().contains("订单金额错误"));
        assertFalse(errorEvents().contains("支付-进行第三方统计SDK支付上报数据异常"));
        // The kept pay params are cleared once the failed order is answered.
        assertTrue(YH_Common.getInstance().getPayParams().isEmpty());
    }

    @Test
    public void onlyANetworkErrorKeepsThePageOpen() throws Exception {
        initReply("{\"platform\":\"yinghun\",\"buy_activity\":1}");
        buy("600");
        ActivityController<BuyActivity> controller = buyPage();
        BuyActivity page = controller.get();
        // With the server down, OK gives 33 but the page stays open. Once the server is back, the
        // second OK reaches the wallet, and resume gives 37 and closes the page.
        PayEndpoints.setDown(true);
        view(page, "iyh_btn_ok").performClick();
        untilAnswers(1);
        assertEquals(33, (int) codes.get(0));
        assertFalse(page.isFinishing());

        PayEndpoints.setDown(false);
        view(page, "iyh_btn_ok").performClick();
        wallet(page);
        controller.pause().resume();
        untilAnswers(2);
        assertEquals(37, (int) codes.get(1));
        assertTrue(page.isFinishing());
    }

    @Test
    public void orderAndSwitchRepliesAnswerEveryOutcome() {
        List<Integer> got = new ArrayList<>();
        List<JSONObject> data = new ArrayList<>();
        ICallback keep = (code, json) -> {
            got.add(code);
            data.add(json);
        };
        // OrderReply: ret 0 with content.data gives 38 and passes the data on. A non-zero ret,
        // text that is not JSON and a transport failure each give a code other than 38 with a
        // non-empty msg; the ret 3 case keeps the server's own msg.
        YH_Platform.OrderReply order = new YH_Platform.OrderReply(keep);
        order.onSuccess(200, null, null, "{\"ret\":0,\"content\":{\"data\":{\"orderId\":\"YH9\"}}}");
        order.onSuccess(200, null, null, "{\"ret\":3,\"msg\":\"余额不足\"}");
        order.onSuccess(200, null, null, "<html>");
        order.onFailure(-1, null, "timeout");
        assertEquals(38, (int) got.get(0));
        assertEquals("YH9", data.get(0).optString("orderId"));
        assertEquals("余额不足", data.get(1).optString("msg"));
        for (int i = 1; i < 4; i++) {
            assertNotEquals(38, (int) got.get(i));
            assertFalse(data.get(i).optString("msg").isEmpty());
        }

        got.clear();
        // PaySwitchReply: 48 for is_open 1; is_open 0, a non-zero ret and a failure each give 49.
        YH_Platform.PaySwitchReply paySwitch = new YH_Platform.PaySwitchReply(keep);
        paySwitch.onSuccess(200, null, null, "{\"ret\":0,\"content\":{\"data\":{\"is_open\":1}}}");
        paySwitch.onSuccess(200, null, null, "{\"ret\":0,\"content\":{\"data\":{\"is_open\":0}}}");
        paySwitch.onSuccess(200, null, null, "{\"ret\":1,\"msg\":\"x\"}");
        paySwitch.onFailure(-1, null, "timeout");
        assertEquals(List.of(48, 49, 49, 49), got);
    }

    /** The error events the SDK sent, decoded (the strings of the protobuf show as text). */
    private static String errorEvents() {
        // Each /bna1/err query is Base64-decoded and the results are joined, so tests can look for
        // event strings with contains.
        StringBuilder all = new StringBuilder();
        for (PlatformServer.Request r : server().requests("/bna1/err")) {
            all.append(new String(Base64.decode(r.query, Base64.DEFAULT), StandardCharsets.UTF_8));
        }
        return all.toString();
    }
}
