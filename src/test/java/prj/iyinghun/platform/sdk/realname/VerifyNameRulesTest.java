/*
 * Runs the login-time real-name and play-time checks directly, without a server. start builds a
 * fresh VerifyNameV3Helper for one account from UserInfo fields and an InfoVerifyV3 JSON, and its
 * listener records "finish" or "exit" into outcomes. Time moves through the main looper's clock,
 * so play counting, warnings and timeouts happen inside minutes(n), and the counts are read back
 * from per-account JSON files under external storage. Other cases drive the show adapter, the
 * child-protect dialog manager, a recharge reply and the hint text builders on their own.
 */
package prj.iyinghun.platform.sdk.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static prj.iyinghun.platform.sdk.realname.Ui.press;
import static prj.iyinghun.platform.sdk.realname.Ui.texts;
import static prj.iyinghun.platform.sdk.realname.VerifyNameV3JointHelper.*;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import prj.iyinghun.platform.sdk.LocalServerApp;
import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.manager.YH_Platform;
import prj.iyinghun.platform.sdk.realname.entity.ChildProtectHintEntity;
import prj.iyinghun.platform.sdk.realname.entity.VerifyNameHintEntity;

/** The real-name and play-time rules under the login check. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class VerifyNameRulesTest {

    private Activity activity;
    /**
     * One entry per listener call, in order, across every start of a case.
     */
    private final List<String> outcomes = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set so that the checks find this test's activity in YH_Common.
        ReflectionHelpers.setStaticField(YH_Common.class, "loginActivity", activity);
        // The dialog manager is a singleton, so its dialogs are cleared to keep nothing from a
        // previous test.
        ReflectionHelpers.setField(VerifyNameDialogManager.getInstance(), "hintDialog", null);
        ReflectionHelpers.setField(VerifyNameDialogManager.getInstance(), "realNameDialog", null);
    }

    /** A fresh start of the login check for one account. */
    private void start(String uid, String isVerifyV3, boolean verified, String verifyV3) {
        // Stops the old manager's play and child timers before dropping it, so that their
        // scheduled ticks do not run during later minutes(n) calls.
        VerifyNameV3Manager.getInstance().stopTime();
        VerifyNameV3Manager.getInstance().stopChildTime();
        // Nulling the static singletons makes getInstance build fresh managers for this account.
        ReflectionHelpers.setStaticField(VerifyNameV3Manager.class, "verifyNameV3Manager", null);
        ReflectionHelpers.setStaticField(ChildProtectDialogManager.class, "childProtectDialogManager", null);
        ((List<?>) ReflectionHelpers.getField(VerifyNameDialogManager.getInstance(), "callBacks")).clear();
        // After the reset, shown() sees only dialogs created by this run.
        ShadowDialog.reset();
        UserInfo user = UserInfo.getInstance();
        user.setUid(uid);
        // A verified user has both a name and an ID card; an unverified user has both empty.
        user.setReal_name(verified ? "张三" : "");
        user.setIdCard(verified ? "110105201501010025" : "");
        // Gson maps the JSON's string fields onto InfoVerifyV3, and "{}" leaves all of them unset.
        user.setInfoVerify_v3(new Gson().fromJson(verifyV3, UserInfo.InfoVerifyV3.class));
        // In the cases below, mode "0" asks nothing, "2" gives the unforced prompt, and "1"
        // applies the visitor and minor rules.
        VerifyNameV3Helper helper = new VerifyNameV3Helper(isVerifyV3);
        helper.setOnVerifyNameHelperListener(new VerifyNameHelper.OnVerifyNameHelperListener() {
            @Override
            public void finish() {
                outcomes.add("finish");
            }

            @Override
            public void exitGame() {
                outcomes.add("exit");
            }
        });
        // verifyStart reaches its first dialog or listener call before it returns, so outcomes and
        // shown() can be checked right after.
        helper.verifyStart();
    }

    private static Dialog shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed latest dialog counts as nothing shown.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void minutes(int n) {
        // Moves the main looper's clock n minutes and runs each task due in between, which is how
        // the per-minute counters tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(n));
    }

    private static File record(String kind, String uid) {
        // kind is "verifyname" or "childplay"; the cases write and read the same file the checks
        // keep.
        return new File(Environment.getExternalStorageDirectory(), "jaltano/iyinghun/" + kind + "/v3/100101/" + uid);
    }

    private static JSONObject read(File file) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    /** "HH:mm,HH:mm" with both ends given in minutes from now. */
    private static String window(int from, int to) {
        Calendar now = Calendar.getInstance();
        // Example: at 13:30 base is 810, so window(60, -60) gives "14:30,12:30" and window(-60,
        // -120) gives "12:30,11:30".
        int base = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return hhmm(base + from) + "," + hhmm(base + to);
    }

    private static String hhmm(int minutes) {
        // The double modulo wraps negative values and values past midnight: -30 gives 1410, which
        // is "23:30", and 1500 gives 60, which is "01:00".
        int m = (minutes % 1440 + 1440) % 1440;
        return String.format("%02d:%02d", m / 60, m % 60);
    }

    @Test
    public void verifiedOrUnaskedUsersPlayAndUnforcedAreAskedTipCountTimesADay() throws Exception {
        start("adult", "1", true, "{\"is_adult\":\"1\"}");
        start("unasked", "0", false, "{}");
        assertNull(shown());
        // The adult is already verified and mode "0" asks nothing, so both accounts play with no
        // dialog.
        assertEquals(List.of("finish", "finish"), outcomes);

        String unforced = "{\"tip_count\":\"2\"}";
        // tip_count 2 allows two prompts a day; each one shows the unforced hint, and "下次再说" lets
        // play go on.
        for (int i = 0; i < 2; i++) {
            start("u", "2", false, unforced);
            assertTrue(texts(shown()).contains("实名认证。"));
            press(shown(), "下次再说");
        }
        start("u", "2", false, unforced);
        // The third start of the day asks nothing; the five finishes are two from above, two
        // prompts and this one.
        assertNull(shown());
        assertEquals(List.of("finish", "finish", "finish", "finish", "finish"), outcomes);

        File file = record("verifyname", "u");
        // The file exists from the starts above. Dating it 2001-01-01 makes it a past day, so the
        // next start resets it: v3_times becomes 1 for this prompt, and totalMinute 0.
        Files.write(file.toPath(), "{\"year\":2001,\"month\":1,\"day\":1,\"v3_times\":9,\"totalMinute\":50}".getBytes());
        start("u", "2", false, unforced);
        assertTrue(shown() != null);
        assertEquals(1, read(file).getInt("v3_times"));
        assertEquals(0, read(file).getInt("totalMinute"));
    }

    @Test
    public void visitorIsToldTheLimitThenCountedOnlyWhilePlayingAndStoppedAtIt() throws Exception {
        File file = record("verifyname", "v");
        file.getParentFile().mkdirs();
        // A past day's record with visitor_times 9 and 50 minutes is treated as stale, so today's
        // single prompt is still allowed.
        Files.write(file.toPath(), "{\"year\":2001,\"month\":1,\"day\":1,\"visitor_times\":9,\"totalMinute\":50}".getBytes());
        // A limit of 0.25 hours is 15 minutes; the warning shows at minute 14 and the timeout at
        // 15.
        String limited = "{\"is_visitor\":\"1\",\"not_verify_limit_witch\":\"1\",\"not_verify_limit_hour\":\"0.25\","
                + "\"visitor_tip_cnt\":\"1\",\"not_verify_tip_min\":\"1\"}";
        start("v", "1", false, limited);
        // finish comes from start itself, before the prompt is answered.
        assertEquals(List.of("finish"), outcomes);
        assertTrue(texts(shown()).contains("充值功能和15分钟游戏时长"));
        press(shown(), "下次再说");
        minutes(1);
        assertEquals(1, read(file).getInt("totalMinute"));

        YH_Platform.getInstance().onPause(activity);
        minutes(3);
        // While paused the count does not move, so three minutes later it still reads 1.
        assertEquals(1, read(file).getInt("totalMinute"));
        YH_Platform.getInstance().onResume(activity);
        // 13 more minutes of play make 14.
        minutes(13);
        assertTrue(texts(shown()).contains("累计14分钟"));
        minutes(1);
        assertTrue(texts(shown()).contains("超时"));
        press(shown(), "退出游戏");
        assertEquals(List.of("finish", "exit"), outcomes);
        // The record stops at the 15-minute limit.
        assertEquals(15, read(file).getInt("totalMinute"));

        // With the day's prompts used up, the count starts at once and goes on every minute.
        start("v", "1", false, limited.replace("0.25", "1"));
        // visitor_tip_cnt 1 was used by today's prompt, so none is shown.
        assertNull(shown());
        minutes(2);
        // The count carries on from 15, so two minutes under the new 1-hour limit make 17.
        assertEquals(17, read(file).getInt("totalMinute"));
    }

    @Test
    public void minorIsToldTheRulesAndEndedInTheCurfewAcrossMidnightOrOverTheDaysTime() throws Exception {
        String minor = "{\"is_adult\":\"0\",\"child_limit_hour\":\"2\",\"rest_time\":\"%s\"}";
        // The curfew starts in an hour and ended an hour ago, so now is outside it.
        start("m1", "1", true, String.format(minor, window(60, -60)));
        // child_limit_hour 2 is written as 2.0 hours in the rules dialog.
        assertTrue(texts(shown()).contains("每日游戏不能超过2.0小时"));
        press(shown(), "关闭提示");
        File file = record("childplay", "m1");
        minutes(1);
        YH_Platform.getInstance().onPause(activity);
        minutes(2);
        YH_Platform.getInstance().onResume(activity);
        minutes(1);
        // 1 minute played, 2 paused, then 1 more: only the 2 played minutes are stored.
        assertEquals(2, read(file).getInt("totalMinute"));

        // This curfew began an hour ago and wraps round to end two hours ago, so now is inside it
        // and login is refused.
        start("m2", "1", true, String.format(minor, window(-60, -120)));
        assertTrue(texts(shown()).contains("不能登陆游戏"));
        press(shown(), "退出游戏");

        Calendar today = Calendar.getInstance();
        File played = record("childplay", "m3");
        played.getParentFile().mkdirs();
        // Calendar.MONTH is zero-based, hence the + 1; 120 minutes today already equals the 2-hour
        // limit.
        Files.write(played.toPath(), String.format("{\"year\":%d,\"month\":%d,\"day\":%d,\"totalMinute\":120}",
                today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)).getBytes());
        start("m3", "1", true, String.format(minor, window(60, -60)));
        assertTrue(texts(shown()).contains("超时"));
        press(shown(), "退出游戏");

        // Under mode "2" the same curfew brings no dialog.
        start("m4", "2", true, String.format(minor, window(-60, -120)));
        assertNull(shown());
        start("m5", "1", true, "{\"is_adult\":\"0\"}"); // the server gives no daily limit
        // Two minutes with no daily limit bring no dialog.
        minutes(2);
        assertNull(shown());
        // The outcomes in order: m1 plays, m2 and m3 exit, and m4 and m5 play.
        assertEquals(List.of("finish", "exit", "exit", "finish", "finish"), outcomes);
    }

    private VerifyNameHintEntity hint(String tag, String text) {
        VerifyNameHintEntity entity = new VerifyNameHintEntity();
        entity.tag = tag;
        entity.contentHint = text;
        // Level 1, with "取消" and "认证" as its buttons; tag names the call that an answer belongs
        // to.
        entity.hintType = 1;
        entity.cancelHint = "取消";
        entity.sureHint = "认证";
        entity.context = activity;
        return entity;
    }

    @Test
    public void showAdapterKeepsTheHighestPendingLevelAndAnswersItOnce() {
        List<String> told = new ArrayList<>();
        VerifyNameV3ShowAdapter adapter = new VerifyNameV3ShowAdapter();
        adapter.init(new VerifyNameV3ShowAdapter.OnVerifyNameCallBack() {
            @Override
            public void vnSure(String tag) {
                told.add("sure " + tag);
            }

            @Override
            public void vnCannel(String tag) {
                told.add("cancel " + tag);
            }
        });
        adapter.show(hint("low", "一"), 1);
        adapter.show(hint("high", "二"), 2);
        // The level-2 hint replaces the level-1 one.
        Dialog high = shown();
        adapter.show(hint("later", "三"), 1);
        // A lower level arriving while level 2 is up is not shown, and the same dialog stays.
        assertSame(high, shown());
        assertTrue(texts(high).contains("二"));
        // Cancel answers only the shown "high": "low" was replaced and "later" was dropped,
        // neither with an answer.
        press(high, "取消");
        // Once the dialog has closed, a level-1 hint is shown again.
        adapter.show(hint("again", "四"), 1);
        press(shown(), "取消");
        assertEquals(List.of("cancel high", "cancel again"), told);
    }

    private ChildProtectHintEntity child(String tag, int type, String text, String button, List<String> told) {
        ChildProtectHintEntity entity = new ChildProtectHintEntity();
        entity.tag = tag;
        entity.hintType = type;
        entity.contentHint = text;
        entity.cancelHint = button;
        entity.context = activity;
        entity.onChildProtectCallBack = new ChildProtectDialogManager.OnChildProtectCallBack() {
            @Override
            public void sure(String tag) {
                told.add("sure " + tag);
            }

            @Override
            public void cancel(String tag) {
                told.add("cancel " + tag);
            }
        };
        return entity;
    }

    @Test
    public void childProtectDialogRisesInLevelOnTheSameDialogAndDropsTheRest() {
        List<String> told = new ArrayList<>();
        ChildProtectDialogManager manager = ChildProtectDialogManager.getInstance();
        manager.show(child("none", 0, "零", "关闭", told));
        manager.show(child("weak", 1, "弱提示", "关闭提醒", told));
        // "none" at level 0 is answered "cancel none", the first entry in told, and the weak hint
        // is the one on screen.
        Dialog dialog = shown();
        manager.show(child("weak2", 1, "又一个", "关闭提醒", told));
        // A second hint of the same level is dropped, and the text stays.
        assertEquals("弱提示|关闭提醒|", texts(dialog));
        manager.show(child("strong", 2, "强提示", "退出游戏", told));
        assertSame(dialog, shown());
        // Level 2 reuses the same dialog and replaces both its text and its button.
        assertEquals("强提示|退出游戏|", texts(dialog));
        press(dialog, "退出游戏");
        press(dialog, "退出游戏"); // a quick second tap
        // Both taps together give a single "cancel strong", and the dialog closes.
        assertFalse(dialog.isShowing());
        manager.show(child("weak3", 1, "再弱", "关闭提醒", told));
        // After the close, a weak hint shows again.
        assertEquals("再弱|关闭提醒|", texts(shown()));
        // None of the three weak hints is ever answered.
        assertEquals(List.of("cancel none", "cancel strong"), told);
    }

    @Test
    public void aRechargeCheckReplyThatIsNoJsonEndsTheCheckAsAServerError() {
        List<String> told = new ArrayList<>();
        VerifNameLimitHelper helper = new VerifNameLimitHelper(activity, new HashMap<>());
        helper.setOnVerifNameHelperListener((state, msg) -> told.add(state + " " + msg));
        // An HTTP 200 reply whose body is not JSON reports state 0 with the server-error text
        // through the helper's listener.
        new RechargeCallback(helper, 3).onSuccess(200, null, null, "<html>");
        assertEquals(List.of("0 充值失败 , 服务器异常 请稍候重试"), told);
    }

    @Test
    public void hintTextsPutTheFiguresInTheirUnits() {
        assertEquals("根据国家相关法规，网游用户需要使用有效身份证件进行实名认证。无实名验证的用户会受到充值功能和30分钟游戏时长限制。",
                getVisitorStartHint(0.5).toString());
        assertTrue(getVisitorStartHint(2).toString().contains("充值功能和2.0小时游戏时长"));
        assertTrue(getVisitorStartHint(-1).toString().contains("充值功能和游戏时长"));
        // The timeout hint keeps the decimal: 0.5 hours becomes 30.0 minutes.
        assertTrue(getVisitorTimeendHint(0.5).toString().contains("不能超过30.0分钟。您今天的游戏时间已超时"));
        assertTrue(getVisitorTimeWillHint(2, 90).toString().contains("不能超过2.0小时。您今天的游戏时间已累计1.5小时"));
        // 90 minutes played is shown as 1.5 hours, while 60 stays 60 minutes.
        assertTrue(getVisitorTimeWillHint(2, 60).toString().contains("累计60分钟"));
        List<String> night = List.of("22:00", "08:00");
        // 0.75 hours becomes a whole 45 minutes, and the curfew pair is written as "from - to".
        assertTrue(getCpPlaytimeLoginHint(0.75, night).toString().contains("不能超过45分钟，每日22:00 - 08:00，不能登录游戏"));
        assertNull(getCpPlaytimeLoginHint(0, night));
        // Null when the limit is 0 or when the curfew list lacks its second time.
        assertNull(getCpPlaytimeLoginHint(2, List.of("22:00")));
        assertTrue(getCpPlaytimeWeakHint(0.5, 20).toString().contains("不能超过30.0分钟您今天的时间已累计20分钟"));
        // A negative limit and zero minutes played give the same text.
        assertEquals(getCpPlaytimeWeakHint(-1, 20).toString(), getCpPlaytimeWeakHint(2, 0).toString());
        assertTrue(getCpPlaytimeTimeendHint(0).toString().contains("不能超过允许游玩的时间"));
        assertTrue(getCpCurfewHint(night).toString().contains("的玩家22:00-08:00不能登陆游戏"));
        // With a one-item curfew list, the time is left out of the text.
        assertFalse(getCpCurfewHint(List.of("22:00")).toString().contains("22:00"));
        Spanned unforce = (Spanned) getUnforceHint();
        // Only the span at the last character is read; it is red and covers the trailing "实名认证。".
        ForegroundColorSpan[] red = unforce.getSpans(unforce.length() - 1, unforce.length(), ForegroundColorSpan.class);
        assertEquals(Color.RED, red[0].getForegroundColor());
        assertEquals("实名认证。", unforce.subSequence(unforce.getSpanStart(red[0]), unforce.getSpanEnd(red[0])).toString());
    }
}
