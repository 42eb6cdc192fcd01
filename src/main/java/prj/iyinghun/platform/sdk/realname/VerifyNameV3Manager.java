/*
 * Runs the real-name and minor-play checks after login, and reports the outcome through
 * OnVerifiNameCallBack as close, finish or exitGame. setData reads the server limits from UserInfo
 * into fields. startVerifyName then picks a path. A player whose identity is already known goes
 * straight to childProtect. Anyone else gets a forced or optional verification dialog, and a
 * visitor may get a minute-by-minute play timer. Two main-looper Handlers tick once a minute. Each
 * tick adds to a per-day minute count, kept as JSON in a per-uid file under separate visitor and
 * child folders, and raises weak or strong hints when thresholds are reached. The same visitor
 * file also holds the daily counters that getVnTimesFromNative reads and increments.
 */
package prj.iyinghun.platform.sdk.realname;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.TimeUtil;
import prj.iyinghun.platform.sdk.data.FileUtils;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.realname.entity.ChildProtectHintEntity;
import prj.iyinghun.platform.sdk.realname.entity.VerifyNameHintEntity;
import prj.iyinghun.platform.sdk.realname.entity.VerifyNameTimeEntity;
import prj.iyinghun.platform.sdk.realname.view.HintDialog;

public class VerifyNameV3Manager implements VerifyNameV3ShowAdapter.OnVerifyNameCallBack {

    /**
     * Mode tags are stored in the hint entity's tag, and the dialog callbacks vnCannel, vnSure and
     * the child-protect callback branch on them. The same string is also passed to the outer
     * callback as its type argument.
     */
    public static final String MODE_UNFORCE_VN = "mode_unforce_vn";

    public static final String MODE_VISITOR_START = "mode_visitor_start";

    public static final String MODE_VISITOR_COUNTDOWN_NOW = "mode_visitor_countdown_now";

    public static final String MODE_UNVISITOR_STRONG_TIPS = "mode_unvisitor_strong_tips";

    public static final String MODE_VISITOR_WEAK_TIPS = "mode_visitor_weak_tips";

    public static final String MODE_VISITOR_STRONG_TIPS = "mode_visitor_strong_tips";



    public static final String MODE_CURFEW_WEAK_TIPS = "mode_curfew_weak_tips";

    public static final String MODE_CURFEW_STRONG_TIPS = "mode_curfew_strong_tips";

    public static final String MODE_PLAYTIME_WEAK_TIPS = "mode_playtime_weak_tips";

    public static final String MODE_PLAYTIME_STRONG_TIPS = "mode_playtime_strong_tips";

    public static final String MODE_NO_HINT = "mode_no_hint";

    /**
     * One timer tick in milliseconds, 60 000. Each tick adds exactly one minute to the stored
     * totalMinute, so real elapsed time is counted only in whole ticks.
     */
    public static final int INTERVAL_TIME = 1000 * 60;
    public static final int INTERVAL_TIME_MIN = 1;

    /**
     * Lazily created singleton. Being volatile makes the double-checked creation in getInstance
     * publish a fully built object.
     */
    private static volatile VerifyNameV3Manager verifyNameV3Manager;

    /**
     * Created only in startVerifyName's unverified branch. The dialog methods that use it
     * therefore assume that branch ran first.
     */
    private VerifyNameV3ShowAdapter verifyNameV3ShowAdapter;

    /**
     * Server verification mode: "1" forced, "2" optional, anything else means no check.
     * childProtect also reads it, so a later child check only runs while it is "1".
     */
    private String is_verify_v3;

    /**
     * Set to 1 for a forced non-visitor, 2 for a visitor and 3 for optional verification. back
     * reads the value 2 to suppress repeated close callbacks.
     */
    private int verifyNameState = 0;

    //0停止计时,1开始计时,2暂停计时,3重新计时
    private int forceVisitorTimeState = 0;

    /**
     * Uses the same codes as forceVisitorTimeState (0 stopped, 1 started, 2 paused, 3 restarted),
     * but for the minor play timer driven by childplayHandler.
     */
    private int childTimeState = 0;

    //0未开始，1展示中
    private int vnState = 0;

    /**
     * Created on first startTime on the main looper, so endTime and its dialogs run on the UI
     * thread. It is reused by reStart and stopTime.
     */
    private Handler handler;


    /**
     * Daily visitor allowance in hours. -1 means missing or unparsable, and startTime then does
     * nothing; 0 means the allowance is already used up.
     */
    private double limit_hour = -1;
    /**
     * Daily maximum number of optional-verification prompts; -1 disables the prompt.
     */
    private int tip_count = -1;
    /**
     * Daily maximum number of visitor-start prompts; -1 disables the prompt.
     */
    private int visitor_tip_cnt = -1;
    /**
     * Minutes before the visitor limit at which a weak hint fires, e.g. [10, 5] with 90 allowed
     * minutes gives hints at minute 80 and 85.
     */
    private List<Integer> tipmins = new ArrayList<>();


    /**
     * Daily minor play allowance in hours. Both 0 and -1 turn the over-time check in
     * limitChildTime off.
     */
    private double child_limit_hour = -1;
    private List<Integer> childTipMins = new ArrayList<>();
    /**
     * Curfew window as two "HH:mm" strings, start then end. limitCurfew ignores the list unless it
     * holds exactly two different non-empty entries.
     */
    private List<String> restTimes = new ArrayList<>();
    /**
     * Minutes before curfew start at which childplayEndTime shows a weak curfew hint.
     */
    private List<Integer> restTipMins = new ArrayList<>();
    /**
     * A visitor time limit is applied only when this equals "1".
     */
    private String verifyLimitSitch = "0";
    /**
     * childProtect treats only "0" as a minor; null or any other value skips the minor rules.
     */
    private String is_adult;

    /**
     * Curfew start and end as minutes since midnight. limitCurfew fills them in, and until it
     * parses a valid window both stay -1, so childplayEndTime skips its curfew check.
     */
    private int curfewLeftMin = -1;

    private int curfewRightMin = -1;

    /**
     * Visitor tick. endTime runs first and may set forceVisitorTimeState to 0 when the limit is
     * reached. The state check after it then stops the reposting, so the timer ends without a
     * separate cancel.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            endTime();
            if (forceVisitorTimeState == 1 || forceVisitorTimeState == 3) {
                showLog("开始游客倒计时");
                handler.postDelayed(this, INTERVAL_TIME);
            }
        }
    };

    private Handler childplayHandler;

    /**
     * True when the curfew end hour is before the start hour, meaning the window crosses midnight.
     * Only hours are compared, so "22:30"–"22:10" is not treated as crossing.
     */
    private boolean isNextDay;

    /**
     * Minor tick. It mirrors the visitor runnable: childplayEndTime may set childTimeState to 0,
     * and then the runnable does not repost itself.
     */
    private Runnable childplayRunnable = new Runnable() {
        @Override
        public void run() {
            childplayEndTime();
            //下一次计时
            if (childTimeState == 1 || childTimeState == 3) {
                showLog("开始未成年倒计时");
                childplayHandler.postDelayed(this, INTERVAL_TIME);
            }
        }
    };

    private OnVerifiNameCallBack onVerifiNameCallBack;

    public VerifyNameV3Manager() {
    }

    public static VerifyNameV3Manager getInstance() {
        if (verifyNameV3Manager == null) {
            synchronized (VerifyNameV3Manager.class) {
                if (verifyNameV3Manager == null) {
                    verifyNameV3Manager = new VerifyNameV3Manager();
                }
            }
        }
        return verifyNameV3Manager;
    }

    private void showLog(String msg) {
        Log.d("[VerifyNameV3Manager] " + msg);
    }

    /**
     * Resets each numeric limit to -1 before parsing, so a missing or malformed server value
     * leaves -1 instead of the previous session's number. When getInfoVerify_v3 is null, all
     * fields keep their old values.
     */
    public void setData() {

        showLog("get info data start");

        if (UserInfo.getInstance().getInfoVerify_v3() != null) {
            limit_hour = -1;
            if (!TextUtils.isEmpty(UserInfo.getInstance().getInfoVerify_v3().getNot_verify_limit_hour())) {
                try {
                    limit_hour = Double.parseDouble(UserInfo.getInstance().getInfoVerify_v3().getNot_verify_limit_hour());
                } catch (Exception e) {
                    showLog("get limit_hour error : " + e.getMessage());
                    e.printStackTrace();
                }
            }
            verifyLimitSitch = UserInfo.getInstance().getInfoVerify_v3().getNot_verify_limit_witch();
            showLog("will get verify tips");
            tipmins = getTipsList(UserInfo.getInstance().getInfoVerify_v3().getNot_verify_tip_min());
            tip_count = -1;
            if (!TextUtils.isEmpty(UserInfo.getInstance().getInfoVerify_v3().getTip_count())) {
                try {
                    tip_count = Integer.parseInt(UserInfo.getInstance().getInfoVerify_v3().getTip_count());
                } catch (Exception e) {
                    showLog("get tip_count error : " + e.getMessage());
                    e.printStackTrace();
                }
            }
            visitor_tip_cnt = -1;
            if (!TextUtils.isEmpty(UserInfo.getInstance().getInfoVerify_v3().getVisitor_tip_cnt())) {
                try {
                    visitor_tip_cnt = Integer.parseInt(UserInfo.getInstance().getInfoVerify_v3().getVisitor_tip_cnt());
                } catch (Exception e) {
                    showLog("get visitor_tip_cnt error " + e.getMessage());
                    e.printStackTrace();
                }
            }
            child_limit_hour = -1;
            if (!TextUtils.isEmpty(UserInfo.getInstance().getInfoVerify_v3().getChild_limit_hour())) {
                try {
                    child_limit_hour = Double.parseDouble(UserInfo.getInstance().getInfoVerify_v3().getChild_limit_hour());
                } catch (Exception e) {
                    showLog("get child_limit_hour error " + e.getMessage());
                    e.printStackTrace();
                }
            }
            is_adult = UserInfo.getInstance().getInfoVerify_v3().getIs_adult();
            showLog("will get child tips");
            childTipMins = getTipsList(UserInfo.getInstance().getInfoVerify_v3().getChild_tip_min());
            showLog("will get rest tips");
            restTipMins = getTipsList(UserInfo.getInstance().getInfoVerify_v3().getRest_tip_min());
            restTimes = getTimeSlot(UserInfo.getInstance().getInfoVerify_v3().getRest_time());

            showLog("set verifyname data result limit_hour : " + limit_hour + " , tip_count : " + tip_count);
        } else {
            showLog("can not verifyname, accountInfoEntity or verify_v3 is null");
        }
    }

    /**
     * Splits a comma list and parses each entry separately, so one bad entry is skipped and the
     * rest are kept: "10,x,5" gives [10, 5]. Entries are not trimmed, so " 5" fails to parse and
     * is dropped. Empty or null input gives an empty list.
     */
    private List<Integer> getTipsList(String tips) {
        List<Integer> tipsList = new ArrayList<>();
        if (!TextUtils.isEmpty(tips)) {
            try {
                String data[] = tips.split(",");
                showLog("split tips and the size is " + data.length);
                for (int i = 0; i < data.length; i++) {
                    try {
                        int tip = Integer.parseInt(data[i]);
                        tipsList.add(tip);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                showLog("get tips error " + e.getMessage());
                e.printStackTrace();
            }
        }
        return tipsList;
    }

    /**
     * Splits on commas with no validation. "22:00,08:00" gives ["22:00", "08:00"], and limitCurfew
     * checks the format later.
     */
    private List<String> getTimeSlot(String timeSlot) {
        List<String> times = new ArrayList<>();
        if (!TextUtils.isEmpty(timeSlot)) {
            try {
                String data[] = timeSlot.split(",");
                showLog("split time slot and the size is " + data.length);
                for (int i = 0; i < data.length; i++) {
                    times.add(data[i]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return times;
    }

    /**
     * A player with a local name and ID card, a channel name and ID card, or a channel real-name
     * flag skips all dialogs and goes to the minor check. Any other player gets a new dialog
     * adapter, then a path chosen by is_verify_v3 and isVisitor.
     */
    public void startVerifyName(String is_verify_v3, boolean isVisitor) {

        showLog("start verify name state : " + is_verify_v3 + " , isVisitor : " + isVisitor);

        this.is_verify_v3 = is_verify_v3;


        String real_name = UserInfo.getInstance().getReal_name();
        String real_id = UserInfo.getInstance().getIdCard();
        String channel_user_real_name = UserInfo.getInstance().getChannelRealNameInfo().getReal_name();
        String channel_user_id_card = UserInfo.getInstance().getChannelRealNameInfo().getIdCard();
        boolean channel_user_isRealName = UserInfo.getInstance().getChannelRealNameInfo().isRealName();


        if ((!TextUtils.isEmpty(real_name) && !TextUtils.isEmpty(real_id)) || (!TextUtils.isEmpty(channel_user_real_name) && !TextUtils.isEmpty(channel_user_id_card)) || channel_user_isRealName) {
            //如果包含姓名和身份证信息
            Log.d("startVerifyName , FX RealName , Name : " + (TextUtils.isEmpty(real_name) ? "" : "***") + " , idCard : " + (TextUtils.isEmpty(real_id) ? "" : "***"));
            Log.d("startVerifyName , Channel isRealName : " + UserInfo.getInstance().getChannelRealNameInfo().isRealName());
            showLog("real_name or real_id is not null , isRealName : " + UserInfo.getInstance().getChannelRealNameInfo().isRealName());
            childProtect();
        } else {
            verifyNameV3ShowAdapter = new VerifyNameV3ShowAdapter();
            verifyNameV3ShowAdapter.init(this);

            showLog("will start verify name");

            if ("1".equals(is_verify_v3)) {
                if (!isVisitor) {
                    //游客不允许
                    verifyNameState = 1;
                    this.forceVeruftyName();
                } else {
                    // close is sent before verifyNameState becomes 2, so it goes out once. Later
                    // back(2, ...) calls for this visitor are then suppressed.
                    back(2, MODE_NO_HINT);
                    verifyNameState = 2;
                    if ("1".equals(verifyLimitSitch)) {
                        // Reset before the check, so a startTime() below keeps its running state.
                        forceVisitorTimeState = 0;
                        // Reads and increments today's visitor-prompt counter. The prompt shows
                        // while the count before this call is below visitor_tip_cnt, e.g. max 2
                        // gives prompts on the first two starts of the day.
                        int times = getVnTimesFromNative(1);
                        showLog("get visitor times form native is " + times + " and max " + visitor_tip_cnt);
                        if (visitor_tip_cnt >= 0 && times >= 0 && times < visitor_tip_cnt) {
                            CharSequence noticeContent = VerifyNameV3JointHelper.getVisitorStartHint(limit_hour);
                            verifiName(MODE_VISITOR_START, noticeContent);
                        } else {
                            this.startTime();
                        }
                    }
                }

            } else if ("2".equals(is_verify_v3)) {
                verifyNameState = 3;
                unforcedVerifyName();
            } else {
                back(2, MODE_NO_HINT);
            }
        }
    }

    /**
     * Shows the optional prompt while today's count before this call is below tip_count. For
     * example, a stored 2 with a max of 3 shows it and saves 3, and the next start sees 3 and only
     * closes. If the uid is empty (-1) or tip_count is -1, it closes at once.
     */
    private void unforcedVerifyName() {
        showLog("get unforce times max " + tip_count);
        if (tip_count != -1) {
            int times = getVnTimesFromNative(0);
            showLog("get unforce times form native is " + times + " and max " + tip_count);
            if (times != -1 && times < tip_count) {
                verifiName(MODE_UNFORCE_VN, VerifyNameV3JointHelper.getUnforceHint());
                return;
            }
        }
        back(2, MODE_NO_HINT);
    }

    /**
     * Returns how many times counter type 0 (optional prompt), 1 (visitor prompt) or 2 (minor
     * notice) was used today, then saves the count plus one. A missing or unreadable file counts
     * as today with zeros, so the first call returns 0. A stored date that is not today resets all
     * three counters to 1 and totalMinute to 0, yet returns 0. An empty uid returns -1 without
     * touching the file.
     */
    private int getVnTimesFromNative(int type) {

        String path = FileUtils.getExternalStoragePath("jaltano") + "/iyinghun/verifyname/v3/" + ChannelManager.getInstance().getAppID();
        int times = 0;
        String uid = UserInfo.getInstance().getUid();
        if (TextUtils.isEmpty(uid)) {
            times = -1;
        } else {
            String jsonString = FileUtils.readFileToString(path, uid);
            VerifyNameTimeEntity entity;
            Calendar calendar = Calendar.getInstance();
            if (TextUtils.isEmpty(jsonString)) {
                entity = new VerifyNameTimeEntity();
                entity.year = calendar.get(Calendar.YEAR);
                entity.month = calendar.get(Calendar.MONTH) + 1;
                entity.day = calendar.get(Calendar.DAY_OF_MONTH);
                entity.v3_times = 0;
                entity.visitor_times = 0;
                entity.not_adult_num = 0;
            } else {
                try {
                    Gson gson = new Gson();
                    entity = gson.fromJson(jsonString, VerifyNameTimeEntity.class);
                } catch (Exception e) {
                    entity = new VerifyNameTimeEntity();
                    entity.year = calendar.get(Calendar.YEAR);
                    entity.month = calendar.get(Calendar.MONTH) + 1;
                    entity.day = calendar.get(Calendar.DAY_OF_MONTH);
                    entity.v3_times = 0;
                    entity.visitor_times = 0;
                    entity.not_adult_num = 0;
                }
            }
            // An unknown type matches no branch, so it returns 0 and rewrites the file unchanged.
            if (TimeUtil.isToday(entity.year, entity.month, entity.day)) {
                if (type == 0) {
                    times = entity.v3_times;
                    entity.v3_times++;
                } else if (type == 1) {
                    times = entity.visitor_times;
                    entity.visitor_times++;
                } else if (type == 2) {
                    times = entity.not_adult_num;
                    entity.not_adult_num++;
                }
            } else {
                entity.year = calendar.get(Calendar.YEAR);
                entity.month = calendar.get(Calendar.MONTH) + 1;
                entity.day = calendar.get(Calendar.DAY_OF_MONTH);
                entity.v3_times = 1;
                entity.visitor_times = 1;
                entity.not_adult_num = 1;
                entity.totalMinute = 0;
            }
            showLog("current time , totalMinute : " + entity.totalMinute);
            saveTimeToNative(path, uid, entity);
            showLog("get native times, the result is " + times);
        }
        return times;
    }

    public void forceVeruftyName() {
        showLog("force verifyname and no visitor");
        verifiName(MODE_UNVISITOR_STRONG_TIPS);
    }

    /**
     * Needs setData first, since limit_hour == -1 ends here with no timer and no callback. If
     * today's stored minutes already reach the limit, the strong dialog shows at once instead of
     * starting the timer. Otherwise the first tick runs one full minute later.
     */
    public void startTime() {

        showLog("start countdown");

        if (limit_hour == -1) {
            showLog("start countdown finish, limit hour is null");
        } else if (beforeStart()) {
            showLog("timeover befour countdown");
            verifiName(MODE_VISITOR_STRONG_TIPS, VerifyNameV3JointHelper.getVisitorTimeendHint(limit_hour));
        } else {
            forceVisitorTimeState = 1;
            if (verifyNameV3ShowAdapter != null) {
                verifyNameV3ShowAdapter.setCountdownState(1);
            }

            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.postDelayed(runnable, INTERVAL_TIME);
        }
    }

    /**
     * True when the visitor allowance is already spent: a limit of 0, or a today-dated record
     * whose totalMinute is at least limit_hour × 60 (e.g. 90 for 1.5 hours). A missing uid, an
     * empty file, a parse failure or a past date all give false.
     */
    private boolean beforeStart() {
        if (limit_hour == 0) {
            return true;
        }
        try {
            String path = FileUtils.getExternalStoragePath("jaltano") + "/iyinghun/verifyname/v3/" + ChannelManager.getInstance().getAppID();
            String uid = UserInfo.getInstance().getUid();
            if (TextUtils.isEmpty(uid)) {
                showLog("before start time error uid is null");
                return false;
            }
            String jsonString = FileUtils.readFileToString(path, uid);
            if (TextUtils.isEmpty(jsonString)) {
                showLog("before start time error cache is null");
                return false;
            }
            Gson gson = new Gson();
            VerifyNameTimeEntity cacheData = gson.fromJson(jsonString, VerifyNameTimeEntity.class);
            if (cacheData == null) {
                showLog("before start time error cacheData is null");
                return false;
            }
            if (TimeUtil.isToday(cacheData.year, cacheData.month, cacheData.day)) {
                if (cacheData.totalMinute >= limit_hour * 60) {
                    showLog("before start time end, exceeding number");
                    return true;
                }
            }
        } catch (Exception e) {
            showLog("before start time error " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * One visitor minute. It loads or creates today's record and adds a minute, or starts a new
     * day at 1. It checks the limit, then the weak-hint offsets, and saves. Reaching the limit
     * stops the timer before the strong dialog, so no further tick adds minutes. In that case the
     * weak-hint loop is skipped.
     */
    private void endTime() {
        String path = FileUtils.getExternalStoragePath("jaltano") + "/iyinghun/verifyname/v3/" + ChannelManager.getInstance().getAppID();
        String uid = UserInfo.getInstance().getUid();
        if (TextUtils.isEmpty(uid)) {
            showLog("end time error, uid is null");
        } else {
            String jsonString = FileUtils.readFileToString(path, uid);
            VerifyNameTimeEntity entity;
            Calendar calendar = Calendar.getInstance();
            if (TextUtils.isEmpty(jsonString)) {
                showLog("end time and create cache data");
                entity = new VerifyNameTimeEntity();
                entity.year = calendar.get(Calendar.YEAR);
                entity.month = calendar.get(Calendar.MONTH) + 1;
                entity.day = calendar.get(Calendar.DAY_OF_MONTH);
                entity.totalMinute = 0;
            } else {
                try {
                    Gson gson = new Gson();
                    entity = gson.fromJson(jsonString, VerifyNameTimeEntity.class);
                } catch (Exception e) {
                    showLog("end time error, and reset cache data " + e.getMessage());
                    e.printStackTrace();
                    entity = new VerifyNameTimeEntity();
                    entity.year = calendar.get(Calendar.YEAR);
                    entity.month = calendar.get(Calendar.MONTH) + 1;
                    entity.day = calendar.get(Calendar.DAY_OF_MONTH);
                    entity.totalMinute = 0;
                }
            }
            boolean isInterrupt = false;
            if (TimeUtil.isToday(entity.year, entity.month, entity.day)) {
                entity.totalMinute++;
                if (entity.totalMinute >= limit_hour * 60) {
                    showLog("end time and exceeding time");
                    forceVisitorTimeState = 0;
                    isInterrupt = true;
                    stopTime();
                    verifiName(MODE_VISITOR_STRONG_TIPS, VerifyNameV3JointHelper.getVisitorTimeendHint(limit_hour));
                }
            } else {
                entity.year = calendar.get(Calendar.YEAR);
                entity.month = calendar.get(Calendar.MONTH) + 1;
                entity.day = calendar.get(Calendar.DAY_OF_MONTH);
                entity.totalMinute = 1;
            }
            if (!isInterrupt) {
                for (int i = 0; i < tipmins.size(); i++) {
                    // totalMinute is an int and the right side a double, so a hint fires only on
                    // an exact whole-minute match. With limit_hour 1.5 and a tip of 10, that
                    // happens at minute 80.
                    if (entity.totalMinute == limit_hour * 60 - tipmins.get(i)) {
                        CharSequence msg = VerifyNameV3JointHelper.getVisitorTimeWillHint(limit_hour, entity.totalMinute);
                        verifiName(MODE_VISITOR_WEAK_TIPS, msg);
                    }
                }
            }
            showLog("current time , totalMinute : " + entity.totalMinute);
            saveTimeToNative(path, uid, entity);
        }
    }

    /**
     * Writes the entity as JSON under path with uid as the file name. serializeNulls keeps null
     * fields in the output. Failures are logged only, so the caller proceeds as if saved.
     */
    public void saveTimeToNative(String path, String uid, VerifyNameTimeEntity entity) {
        try {
            Gson gson = new GsonBuilder()
                    .serializeNulls()
                    .create();
            String jsonString = gson.toJson(entity);
            if (!TextUtils.isEmpty(jsonString)) {
                showLog("will save time data to native");
                FileUtils.writeStringToFile(path, uid, jsonString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Works only from the paused state 2. It posts a fresh full-minute delay, so time from the
     * tick in progress before the pause is not counted. If the handler was never created, the
     * state still becomes 3 but no tick is scheduled.
     */
    public void reStart() {
        if (forceVisitorTimeState == 2) {
            forceVisitorTimeState = 3;
            if (verifyNameV3ShowAdapter != null) {
                verifyNameV3ShowAdapter.setCountdownState(1);
            }
            if (handler != null) {
                showLog("reStart time");
                handler.postDelayed(runnable, INTERVAL_TIME);
            }
        }
    }

    /**
     * Pauses only a running timer (1 or 3), so reStart can tell a pause apart from a full stop
     * (0).
     */
    public void suspend() {
        if (forceVisitorTimeState == 1 || forceVisitorTimeState == 3) {
            forceVisitorTimeState = 2;
            showLog("stop time");
            stopTime();
        }
    }

    /**
     * Removes pending ticks and tells the adapter the countdown is off, but leaves
     * forceVisitorTimeState as it is. Callers set the state themselves before or after.
     */
    public void stopTime() {
        if (verifyNameV3ShowAdapter != null) {
            verifyNameV3ShowAdapter.setCountdownState(0);
        }
        if (handler != null) {
            try {
                showLog("close time");
                handler.removeCallbacks(runnable);
            } catch (Exception e) {
                showLog("stop time error " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public void verifiName(String type) {
        verifiName(type, null);
    }

    /**
     * Sets vnState to 1 before showing, so the next vnCannel or vnSure acts exactly once.
     * verifyNameType 1 marks a dismissible dialog (optional, visitor start, visitor weak) and 2 a
     * blocking one. Any other mode keeps 0 and only its tag.
     */
    public synchronized void verifiName(String type, CharSequence noticeContent) {

        showLog("show verifiName dialog , type : " + type);

        showLog("即将展示实名认证弹框");

        vnState = 1;

        VerifyNameHintEntity verifyNameHintEntity = new VerifyNameHintEntity();

        verifyNameHintEntity.tag = type;

        int verifyNameType = 0;

        if (type.equals(MODE_UNFORCE_VN)) {
            verifyNameType = 1;
            verifyNameHintEntity.contentHint = noticeContent;
            verifyNameHintEntity.isChangeVn = true;
            verifyNameHintEntity.cancelVn = "下次再说";
            verifyNameHintEntity.verifyNameType = 1;
        } else if (type.equals(MODE_UNVISITOR_STRONG_TIPS)) {
            verifyNameType = 2;
            verifyNameHintEntity.cancelVn = "退出游戏";
            verifyNameHintEntity.verifyNameType = 2;
        } else if (type.equals(MODE_VISITOR_STRONG_TIPS)) {
            verifyNameType = 2;
            verifyNameHintEntity.contentHint = noticeContent;
            verifyNameHintEntity.cancelVn = "退出游戏";
            verifyNameHintEntity.sureHint = "立即认证";
            verifyNameHintEntity.cancelHint = "退出游戏";
            verifyNameHintEntity.hintType = 2;
        } else if (type.equals(MODE_VISITOR_WEAK_TIPS)) {
            verifyNameType = 1;
            verifyNameHintEntity.contentHint = noticeContent;
            verifyNameHintEntity.cancelVn = "下次再说";
            verifyNameHintEntity.sureHint = "立即认证";
            verifyNameHintEntity.cancelHint = "下次再说";
            verifyNameHintEntity.hintType = 1;
        } else if (type.equals(MODE_VISITOR_START)) {
            verifyNameType = 1;
            verifyNameHintEntity.contentHint = noticeContent;
            verifyNameHintEntity.isChangeVn = true;
            verifyNameHintEntity.cancelVn = "下次再说";
            verifyNameHintEntity.sureHint = "立即认证";
            verifyNameHintEntity.cancelHint = "下次再说";
            verifyNameHintEntity.hintType = 1;
        }
        verifyNameHintEntity.context = YH_Common.getInstance().getLoginActivity();
        verifyNameV3ShowAdapter.show(verifyNameHintEntity, verifyNameType);
    }

    @Override
    public void vnCannel(String type) {

        showLog("cancel vn dialog " + type);

        showLog("回调实名认证取消  " + type);

        if (vnState == 1) {
            vnState = 2;
            if (type.equals(MODE_UNFORCE_VN)) {
                this.back(2, type);
            } else if (type.equals(MODE_UNVISITOR_STRONG_TIPS)) {
                this.back(0, type);
            } else if (type.equals(MODE_VISITOR_STRONG_TIPS)) {
                this.back(0, type);
            } else if (type.equals(MODE_VISITOR_START)) {
                this.startTime();
            }
        }
    }

    @Override
    public void vnSure(String type) {

        showLog("sure vn dialog " + type);

        showLog("回调实名认证确认  " + type);

        forceVisitorTimeState = 0;
        stopTime();
        synchronized (verifyNameV3Manager) {
            if (MODE_VISITOR_COUNTDOWN_NOW.equals(type)) {
                this.childProtect();
            } else {
                if (vnState == 1) {
                    this.childProtect();
                }
                vnState = 2;
            }
        }
    }

    /**
     * Refreshes limits from UserInfo, then tests in order: not a minor → close; verification not
     * forced → close; inside curfew → blocking curfew dialog; daily minutes used up → blocking
     * play-time dialog. A minor who passes every test may see the login notice, gets the minute
     * timer started, and the flow closes.
     */
    public void childProtect() {

        showLog("will start child protect");

        if (UserInfo.getInstance().getInfoVerify_v3() != null) {
            this.setData();
        }

        if (!"0".equals(is_adult)) {
            showLog("child protect end, the user adult");
            back(2, MODE_NO_HINT);
        } else if (!"1".equals(is_verify_v3)) {
            showLog("child protect end, unforce");
            back(2, MODE_NO_HINT);
        } else if (limitCurfew()){
            showLog("child protect finish this time cannot play");
            showChildOvertimeHint(MODE_CURFEW_STRONG_TIPS,VerifyNameV3JointHelper.getCpCurfewHint(restTimes));
        } else if (limitChildTime()){
            showLog("child protect finish, over time");
            showChildOvertimeHint(MODE_PLAYTIME_STRONG_TIPS,VerifyNameV3JointHelper.getCpPlaytimeTimeendHint(child_limit_hour));
        } else {
            //展示不成年提示
            if (VerifyNameV3JointHelper.getCpPlaytimeLoginHint(child_limit_hour, restTimes) != null) {
                int number = getVnTimesFromNative(2);
                showLog("child protect , not adult prompt , num : " +number);
                // The count before this call is 0 or 1 on the first two calls of a day, so the
                // notice shows at most twice a day per uid.
                if (number <= 1) {
                    showNotAdultPrompt();
                }
            } else {
                showLog("child protect , not adult prompt show fail , time is null");
            }

            if (childplayHandler == null) {
                childplayHandler = new Handler(Looper.getMainLooper());
            }
            childTimeState = 1;
            childplayHandler.postDelayed(childplayRunnable, INTERVAL_TIME);
            back(2, MODE_NO_HINT);
        }
    }

    /**
     * Builds the dialog on the login Activity. Both buttons only dismiss it, so closing it does
     * not change the timer or send a callback.
     */
    public void showNotAdultPrompt() {
        Activity activity = YH_Common.getInstance().getLoginActivity();
        final HintDialog hintDialog = new HintDialog(activity);
        hintDialog.setData("", VerifyNameV3JointHelper.getCpPlaytimeLoginHint(child_limit_hour, restTimes));
        hintDialog.setOnClick("关闭提示", "");
        hintDialog.setOnClickListener(new HintDialog.OnClickListener() {
            @Override
            public void clickLeft() {
                hintDialog.dismiss();
            }

            @Override
            public void clickRight() {
                hintDialog.dismiss();
            }
        });
        hintDialog.showDialog();
    }

    /**
     * Resumes only from the paused state 2. It posts a full minute, as reStart does for visitors.
     */
    public void reStartChild() {
        if (childTimeState == 2) {
            childTimeState = 3;
            if (childplayHandler != null) {
                showLog("reStart child time from cp");
                childplayHandler.postDelayed(childplayRunnable, INTERVAL_TIME);
            }
        }
    }

    public void suspendChild() {
        if (childTimeState == 1 || childTimeState == 3) {
            showLog("stop child time from cp");
            childTimeState = 2;
            stopChildTime();
        }
    }

    /**
     * Removes pending minor ticks without changing childTimeState. Callers set 0 for a stop or 2
     * for a pause.
     */
    public void stopChildTime() {
        if (childplayHandler != null) {
            try {
                showLog("close child time from cp");
                childplayHandler.removeCallbacks(childplayRunnable);
            } catch (Exception e) {
                showLog("stop time from cp error " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Strong modes (curfew, play time) show "退出游戏" and exit the game on either button. Weak modes
     * show "关闭提醒" and do nothing on either button. An unknown type shows the dialog with only its
     * tag set.
     */
    private void showChildOvertimeHint(String type, CharSequence content) {
        showLog("show child over time hint and type is " + type);
        ChildProtectHintEntity childProtectHintEntity = new ChildProtectHintEntity();
        childProtectHintEntity.tag = type;
        if (type.equals(MODE_CURFEW_STRONG_TIPS)) {
            childProtectHintEntity.contentHint = content;
            childProtectHintEntity.cancelHint = "退出游戏";
            childProtectHintEntity.hintType = 2;
        } else if (type.equals(MODE_CURFEW_WEAK_TIPS)) {
            childProtectHintEntity.contentHint = content;
            childProtectHintEntity.cancelHint = "关闭提醒";
            childProtectHintEntity.hintType = 1;
        } else if (type.equals(MODE_PLAYTIME_STRONG_TIPS)) {
            childProtectHintEntity.contentHint = content;
            childProtectHintEntity.cancelHint = "退出游戏";
            childProtectHintEntity.hintType = 2;
        } else if (type.equals(MODE_PLAYTIME_WEAK_TIPS)) {
            childProtectHintEntity.contentHint = content;
            childProtectHintEntity.cancelHint = "关闭提醒";
            childProtectHintEntity.hintType = 1;
        }
        childProtectHintEntity.context = YH_Common.getInstance().getLoginActivity();
        childProtectHintEntity.onChildProtectCallBack = new ChildProtectDialogManager.OnChildProtectCallBack() {
            @Override
            public void cancel(String type) {
                showLog("cancel cp dialog " + type);
                if (type.equals(MODE_CURFEW_STRONG_TIPS) || type.equals(MODE_PLAYTIME_STRONG_TIPS)) {
                    back(0, type);
                }
            }

            @Override
            public void sure(String type) {
                showLog("sure cp dialog " + type);
                if (type.equals(MODE_CURFEW_STRONG_TIPS) || type.equals(MODE_PLAYTIME_STRONG_TIPS)) {
                    back(0, type);
                }
            }
        };
        ChildProtectDialogManager.getInstance().show(childProtectHintEntity);
    }

    /**
     * Parses "HH:mm" pairs into minutes and stores them for childplayEndTime. It then tests the
     * current time inclusively at both ends. For "22:00","08:00" (crossing midnight), 23:30 = 1410
     * ≥ 1320 and 07:00 = 420 ≤ 480 both count as inside. For "12:00","14:00" only 720–840 counts.
     */
    private boolean limitCurfew() {
        if (restTimes != null && restTimes.size() == 2 && !TextUtils.isEmpty(restTimes.get(0)) && !TextUtils.isEmpty(restTimes.get(1)) && !restTimes.get(0).equals(restTimes.get(1))) {
            String startParts[] = restTimes.get(0).split(":");
            String endParts[] = restTimes.get(1).split(":");
            int startHour = -1;
            int startMinute = -1;
            int endHour = -1;
            int endMinute = -1;
            if (startParts.length == 2 && endParts.length == 2) {
                try {
                    startHour = Integer.parseInt(startParts[0]);
                    startMinute = Integer.parseInt(startParts[1]);
                    endHour = Integer.parseInt(endParts[0]);
                    endMinute = Integer.parseInt(endParts[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                    showLog("get xiaojin time error, change error");
                }
            }

            // A parse error leaves some parts at -1, so this check skips the whole curfew test and
            // it returns false.
            if (startHour != -1 && startMinute != -1 && endHour != -1 && endMinute != -1) {
                curfewLeftMin = startHour * 60 + startMinute;
                curfewRightMin = endHour * 60 + endMinute;
                //是否是次日
                isNextDay = endHour < startHour;
                int nowHour = -1;
                int nowMinute = -1;
                try {
                    long currentTime = System.currentTimeMillis();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(currentTime);
                    nowHour = calendar.get(Calendar.HOUR_OF_DAY);
                    nowMinute = calendar.get(Calendar.MINUTE);
                } catch (Exception e) {
                    showLog("get now time error " + e.getMessage());
                    e.printStackTrace();
                }
                if (nowHour != -1 && nowMinute != -1) {
                    if (isNextDay) {
                        //跨天
                        if ((nowHour * 60 + nowMinute >= startHour * 60 + startMinute) || (nowHour * 60 + nowMinute <= endHour * 60 + endMinute)) {
                            return true;
                        }
                    } else {
                        //不跨天
                        if (nowHour * 60 + nowMinute >= startHour * 60 + startMinute && nowHour * 60 + nowMinute <= endHour * 60 + endMinute) {
                            return true;
                        }
                    }
                }
            }
        } else {
            showLog("can get curfew time, restTimes error");
        }
        return false;
    }

    /**
     * True only when a today-dated child record has totalMinute ≥ child_limit_hour × 60, e.g. 60
     * for one hour. A missing uid, an empty file, a null parse result or an older date all give
     * false. Parse exceptions are caught and also give false.
     */
    private boolean limitChildTime() {
        if (child_limit_hour == 0 || child_limit_hour == -1) {
            return false;
        }
        try {
            String path = FileUtils.getExternalStoragePath("jaltano") + "/iyinghun/childplay/v3/" + ChannelManager.getInstance().getAppID();
            String uid = UserInfo.getInstance().getUid();
            if (TextUtils.isEmpty(uid)) {
                showLog("get cp limit time error, uid is null");
                return false;
            }
            String jsonString = FileUtils.readFileToString(path, uid);
            if (TextUtils.isEmpty(jsonString)) {
                showLog("get cp limit time error, cache is null");
                return false;
            }
            Gson gson = new Gson();
            VerifyNameTimeEntity cacheData = gson.fromJson(jsonString, VerifyNameTimeEntity.class);
            if (cacheData == null) {
                return false;
            }

            if (TimeUtil.isToday(cacheData.year, cacheData.month, cacheData.day)) {
                if (cacheData.totalMinute >= child_limit_hour * 60) {
                    showLog("get cp limit time end, over time");
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * One minor minute. The curfew check runs first and, if inside the window, stops the timer and
     * shows the blocking dialog without counting the minute. Otherwise a weak hint fires at
     * exactly curfewLeftMin minus each offset (1320 − 15 = 1305, i.e. 21:45). The minute is then
     * added to the child file and checked against the daily limit.
     */
    private void childplayEndTime() {
        showLog("will judge this time is curfew");

        //判断宵禁

        if (curfewLeftMin != -1 && curfewRightMin != -1) {
            int nowHour = -1;
            int nowMinute = -1;

            try {
                long currentTime = System.currentTimeMillis();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(currentTime);
                nowHour = calendar.get(Calendar.HOUR_OF_DAY);
                nowMinute = calendar.get(Calendar.MINUTE);
            } catch (Exception e) {
                showLog("get now time error " + e.getMessage());
                e.printStackTrace();
            }
            if (nowHour != -1 && nowMinute != -1) {

                if (isNextDay) {
                    //跨天
                    if ((nowHour * 60 + nowMinute >= curfewLeftMin) || (nowHour * 60 + nowMinute <= curfewRightMin)) {
                        childTimeState = 0;
                        this.stopChildTime();
                        showChildOvertimeHint(MODE_CURFEW_STRONG_TIPS,VerifyNameV3JointHelper.getCpCurfewHint(restTimes));
                        return;
                    }
                } else {
                    if (nowHour * 60 + nowMinute >= curfewLeftMin && nowHour * 60 + nowMinute <= curfewRightMin) {
                        childTimeState = 0;
                        this.stopChildTime();
                        showChildOvertimeHint(MODE_CURFEW_STRONG_TIPS,VerifyNameV3JointHelper.getCpCurfewHint(restTimes));
                        return;
                    }
                }

                for (int i = 0; i < restTipMins.size(); i++) {
                    if (nowHour * 60 + nowMinute == curfewLeftMin - restTipMins.get(i)) {
                        showChildOvertimeHint(MODE_CURFEW_WEAK_TIPS,VerifyNameV3JointHelper.getCpCurfewHint(restTimes));
                    }
                }
            }
        }

        showLog("will judge this time is cp overTime");

        String path = FileUtils.getExternalStoragePath("jaltano") + "/iyinghun/childplay/v3/" + ChannelManager.getInstance().getAppID();
        String uid = UserInfo.getInstance().getUid();
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        String jsonString = FileUtils.readFileToString(path, uid);
        VerifyNameTimeEntity entity;
        Calendar calendar = Calendar.getInstance();
        if (TextUtils.isEmpty(jsonString)) {
            showLog("end time and create cache data");
            entity = new VerifyNameTimeEntity();
            entity.year = calendar.get(Calendar.YEAR);
            entity.month = calendar.get(Calendar.MONTH) + 1;
            entity.day = calendar.get(Calendar.DAY_OF_MONTH);
            entity.totalMinute = 0;
        } else {
            try {
                Gson gson = new Gson();
                entity = gson.fromJson(jsonString, VerifyNameTimeEntity.class);
            } catch (Exception e) {
                showLog("end time error, and reset cache data " + e.getMessage());
                e.printStackTrace();
                entity = new VerifyNameTimeEntity();
                entity.year = calendar.get(Calendar.YEAR);
                entity.month = calendar.get(Calendar.MONTH) + 1;
                entity.day = calendar.get(Calendar.DAY_OF_MONTH);
                entity.totalMinute = 0;
            }
        }
        boolean isInterrupt = false;
        if (TimeUtil.isToday(entity.year, entity.month, entity.day)) {
            entity.totalMinute++;
            // -1: the server gave no daily limit, so no time is over.
            if (child_limit_hour != -1 && entity.totalMinute >= child_limit_hour * 60) {
                childTimeState = 0;
                this.stopChildTime();
                showChildOvertimeHint(MODE_PLAYTIME_STRONG_TIPS,VerifyNameV3JointHelper.getCpPlaytimeTimeendHint(child_limit_hour));
                isInterrupt = true;
            }
        } else {
            entity.year = calendar.get(Calendar.YEAR);
            entity.month = calendar.get(Calendar.MONTH) + 1;
            entity.day = calendar.get(Calendar.DAY_OF_MONTH);
            entity.totalMinute = 1;
        }


        if (!isInterrupt) {
            for (int i = 0; i < childTipMins.size(); i++) {
                // Same exact-minute match as the visitor hints. With child_limit_hour 1.5 and a
                // tip of 10, the hint fires at minute 80.
                if (entity.totalMinute == child_limit_hour * 60 - childTipMins.get(i)) {
                    CharSequence msg = VerifyNameV3JointHelper.getCpPlaytimeWeakHint(child_limit_hour, entity.totalMinute);
                    showChildOvertimeHint(MODE_PLAYTIME_WEAK_TIPS, msg);
                }
            }
        }

        showLog("current time , totalMinute : " + entity.totalMinute);

        this.saveTimeToNative(path, uid, entity);
    }

    public void setOnVerifiNameCallBack(OnVerifiNameCallBack callBack) {
        this.onVerifiNameCallBack = callBack;
    }

    /**
     * type 0 asks the host to exit the game, 1 reports completion, and anything else closes. A
     * close is dropped while verifyNameState is 2 (visitor), and nothing is sent when no callback
     * is registered.
     */
    private void back(int type, String cancelType) {
        if (onVerifiNameCallBack != null) {
            if (type == 0) {
                onVerifiNameCallBack.exitGame(cancelType);
            } else if (type == 1) {
                onVerifiNameCallBack.finish(cancelType);
            } else {
                if (verifyNameState != 2) {   //防止多次回调
                    onVerifiNameCallBack.close(cancelType);
                }
            }
        }
    }

    /**
     * Outer result listener. Each method receives the mode tag that ended the flow, or
     * MODE_NO_HINT when no dialog decided it.
     */
    public interface OnVerifiNameCallBack {
        void exitGame(String type);

        void finish(String type);

        void close(String type);
    }
}
