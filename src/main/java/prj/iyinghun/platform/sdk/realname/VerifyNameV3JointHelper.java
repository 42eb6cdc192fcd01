/*
 * Builds the styled Chinese notice texts shown to visitors and minors about real-name
 * verification, play-time limits and curfew hours. Each method assembles a SpannableStringBuilder
 * from fixed pieces, colouring plain text black through getBlackText and the key figures or
 * phrases red, and returns it as a CharSequence for display. Time limits arrive in hours as
 * doubles: values above one hour are printed as hours with Java's double formatting, and smaller
 * values are converted to minutes. Several methods fall back to a fixed generic text, or to null,
 * when the limit or the time list is missing or out of range.
 */
package prj.iyinghun.platform.sdk.realname;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import java.util.List;

/**
 * 拼接验证文案
 */
public class VerifyNameV3JointHelper {

    /**
     * available_time is in hours, with -1 meaning unlimited. For example, 2.5 gives "2.5小时", 2
     * gives "2.0小时" because the double is concatenated, and 0.5 gives "30分钟". With -1 the text
     * reads "充值功能和游戏时长". Any other value at or below zero also leaves hour empty.
     */
    public static CharSequence getVisitorStartHint(double available_time) {//游客上线提示
        String hour = "";
        if (available_time == -1) {//不限制
            hour = "";
        } else if (available_time > 1) {//超过1小时
            hour = available_time + "小时";
        } else if (available_time > 0 && available_time <= 1) {
            // intValue truncates rather than rounds. For example, 0.75 * 60 = 45.0 gives 45, and
            // 0.999 * 60 = 59.94 gives 59.
            int minutes = Double.valueOf(available_time * 60).intValue();
            hour = minutes + "分钟";
        }

        SpannableStringBuilder welcome = getBlackText("根据国家相关法规，网游用户需要使用有效身份证件进行");
        SpannableStringBuilder nameVerify = new SpannableStringBuilder("实名认证。");
        SpannableStringBuilder restriceChargeHint = getBlackText("无实名验证的用户会受到");
        SpannableStringBuilder restricingPlaying = new SpannableStringBuilder("充值功能和" + hour + "游戏时长");
        SpannableStringBuilder restriction = getBlackText("限制。");
        // Only the two red pieces get a span here; the black ones were styled in getBlackText.
        // EXCLUSIVE_EXCLUSIVE keeps each colour from spreading onto the text appended after it.
        nameVerify.setSpan(new ForegroundColorSpan(Color.RED), 0, nameVerify.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        restricingPlaying.setSpan(new ForegroundColorSpan(Color.RED), 0, restricingPlaying.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        welcome.append(nameVerify)
                .append(restriceChargeHint)
                .append(restricingPlaying)
                .append(restriction);
        return welcome;
    }

    /**
     * There is no -1 or zero branch: any time at or below 1, zero and negatives included, takes
     * the minutes branch and keeps the double. For example, 0.5 gives "30.0分钟", 1 gives "60.0分钟"
     * and 1.5 gives "1.5小时".
     */
    public static CharSequence getVisitorTimeendHint(double time) {//游客超时
        String hour = "";
        if (time > 1) {//超过1小时
            hour = time + "小时";
        } else {
            double minutes = time * 60;
            hour = minutes + "分钟";
        }
        SpannableStringBuilder welcome = getBlackText("根据国家相关法规，未实名认证的玩家每天的累积游戏时间");
        SpannableStringBuilder restricingTime = new SpannableStringBuilder("不能超过" + hour);
        SpannableStringBuilder hint = getBlackText("。您今天的游戏时间已");
        SpannableStringBuilder haveTimeout = new SpannableStringBuilder("超时");
        SpannableStringBuilder tip = getBlackText("，请进行");
        SpannableStringBuilder name = new SpannableStringBuilder("实名认证");
        // Appended as a plain String with no span. The exclusive spans on the earlier pieces do
        // not stretch over it, so it shows in the view's default text colour.
        String unRestrice = "解除限制。";
        restricingTime.setSpan(new ForegroundColorSpan(Color.RED), 0, restricingTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        haveTimeout.setSpan(new ForegroundColorSpan(Color.RED), 0, haveTimeout.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        name.setSpan(new ForegroundColorSpan(Color.RED), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        welcome.append(restricingTime)
                .append(hint)
                .append(haveTimeout)
                .append(tip)
                .append(name)
                .append(unRestrice);
        return welcome;
    }

    /**
     * allTime is in hours, playedMinutes in minutes. Above 60 minutes it is shown as float hours,
     * e.g. 90 gives "1.5小时". Exactly 60 stays "60分钟".
     */
    public static CharSequence getVisitorTimeWillHint(double allTime, int playedMinutes) {//游客超时前提醒
        // allTime uses the same hour/minute split as getVisitorTimeendHint, so 0.5 gives "30.0分钟".
        String hour = "";
        if (allTime > 1) {//超过1小时
            hour = allTime + "小时";
        } else {
            double minutes = allTime * 60;
            hour = minutes + "分钟";
        }

        String minute = "";
        if (playedMinutes > 60) {//超过1小时
            // Float division keeps the fraction, so 75 minutes gives 1.25 and prints as "1.25小时".
            float hours = playedMinutes / 60f;
            minute = hours + "小时";
        } else {
            minute = playedMinutes + "分钟";
        }

        SpannableStringBuilder welcome = getBlackText("根据国家相关法规，未实名认证的玩家每天累积游戏时间");
        SpannableStringBuilder restricingTime = new SpannableStringBuilder("不能超过" + hour);
        SpannableStringBuilder hint = getBlackText("。您今天的游戏时间已");
        SpannableStringBuilder playedTime = new SpannableStringBuilder("累计" + minute);
        SpannableStringBuilder tip = getBlackText("，请及时下线避免损失。");
        restricingTime.setSpan(new ForegroundColorSpan(Color.RED), 0, restricingTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        playedTime.setSpan(new ForegroundColorSpan(Color.RED), 0, playedTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        welcome.append(restricingTime)
                .append(hint)
                .append(playedTime)
                .append(tip);
        return welcome;
    }

    /**
     * Only the opening sentence of getVisitorStartHint, with the same red "实名认证。" and without any
     * limit details.
     */
    public static CharSequence getUnforceHint() {
        SpannableStringBuilder welcome = getBlackText("根据国家相关法规，网游用户需要使用有效身份证件进行");
        SpannableStringBuilder nameVerify = new SpannableStringBuilder("实名认证。");
        nameVerify.setSpan(new ForegroundColorSpan(Color.RED), 0, nameVerify.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        welcome.append(nameVerify);
        return welcome;
    }

    public static CharSequence getCpPlaytimeLoginHint(double max_time, List<String> list) {// 平台总限制时间
        SpannableStringBuilder line = null;
        // Returns null, not an empty text, when max_time is not positive or the list has fewer
        // than two entries, so callers must handle null. The negated comparison also catches NaN.
        // Entries after the first two are ignored.
        if (!(max_time > 0) || list == null || list.size() < 2) {
            return line;
        }

        String hour = "";
        if (max_time > 1) {//超过1小时
            hour = max_time + "小时";
        } else {
            // Truncated to an int, so 0.5 gives "30分钟", unlike the weak and time-end hints, which
            // print "30.0分钟".
            int minute = Double.valueOf(max_time * 60).intValue();
            hour = minute + "分钟";
        }

        // Joined with spaces around the dash, e.g. ["a", "b"] gives "a - b".
        String restRange = list.get(0) + " - " + list.get(1);

        // Unlike the other methods, the plain pieces here (line, time_1, child_s, time_3) get no
        // black span, so they take the view's default colour.
        line = new SpannableStringBuilder("根据国家相关法规，");
        SpannableStringBuilder user_1 = new SpannableStringBuilder("未满18周岁");
        SpannableStringBuilder time_1 = new SpannableStringBuilder("的玩家被纳入防沉迷系统，每日游戏不能超过");
        SpannableStringBuilder time_max = new SpannableStringBuilder(hour);
        SpannableStringBuilder child_s = new SpannableStringBuilder("，每日");
        SpannableStringBuilder time_s = new SpannableStringBuilder(restRange);
        SpannableStringBuilder time_3 = new SpannableStringBuilder("，不能登录游戏 , 请合理安排游戏时间。");
        user_1.setSpan(new ForegroundColorSpan(Color.RED), 0, user_1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        time_max.setSpan(new ForegroundColorSpan(Color.RED), 0, time_max.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        time_s.setSpan(new ForegroundColorSpan(Color.RED), 0, time_s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        line.append(user_1)
                .append(time_1)
                .append(time_max)
                .append(child_s)
                .append(time_s)
                .append(time_3);
        return line;
    }

    public static CharSequence getCpPlaytimeWeakHint(double max_time, int now_time) {//平台限制时间临期
        // Generic warning, returned unchanged when max_time is not positive or now_time is not
        // positive.
        SpannableStringBuilder line = getBlackText("根据国家相关法规，未满18周岁的玩家每日限制游戏时间。您的在线时间即将达到限制，请及时下线避免损失。");
        if (!(max_time > 0) || now_time <= 0) {
            return line;
        }

        String hour = "";
        if (max_time > 1) {//超过1小时
            hour = max_time + "小时";
        } else {
            double minutes = max_time * 60;
            hour = minutes + "分钟";
        }

        // The fallback is discarded and rebuilt piece by piece. For example, max_time 1.5 and
        // now_time 80 produce "...不能超过1.5小时您今天的时间已累计80分钟，请及时下线避免损失。", with hours and minutes both
        // red.
        line = getBlackText("根据国家相关法规，");
        SpannableStringBuilder user_1 = new SpannableStringBuilder("未满18周岁");
        SpannableStringBuilder time_1 = getBlackText("的玩家每日游戏时间不能超过");
        SpannableStringBuilder time_max = new SpannableStringBuilder(hour);
        SpannableStringBuilder time_2 = getBlackText("您今天的时间已累计");
        SpannableStringBuilder time_min = new SpannableStringBuilder(now_time + "分钟");
        user_1.setSpan(new ForegroundColorSpan(Color.RED), 0, user_1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        time_max.setSpan(new ForegroundColorSpan(Color.RED), 0, time_max.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        time_min.setSpan(new ForegroundColorSpan(Color.RED), 0, time_min.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        line.append(user_1)
                .append(time_1)
                .append(time_max)
                .append(time_2)
                .append(time_min)
                .append("，请及时下线避免损失。");
        return line;
    }

    public static CharSequence getCpPlaytimeTimeendHint(double max_time) {//平台总限制到达
        String timeStr = "";
        // A zero or negative limit prints the phrase "允许游玩的时间" instead of a number. Otherwise 2
        // gives "2.0小时" and 0.5 gives "30.0分钟".
        if (max_time <= 0) {
            timeStr = "允许游玩的时间";
        } else if (max_time > 1) {
            timeStr = max_time + "小时";
        } else {
            double minutes = max_time * 60;
            timeStr = minutes + "分钟";
        }
        SpannableStringBuilder line = getBlackText("根据国家相关法规，");
        SpannableStringBuilder user_1 = new SpannableStringBuilder("未满18周岁");
        SpannableStringBuilder time_1 = getBlackText("的玩家每日游戏时间不能超过");
        SpannableStringBuilder time_max = new SpannableStringBuilder(timeStr);
        SpannableStringBuilder time_2 = getBlackText("您今天的时间已");
        SpannableStringBuilder time_min = new SpannableStringBuilder("超时");
        user_1.setSpan(new ForegroundColorSpan(Color.RED), 0, user_1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        time_max.setSpan(new ForegroundColorSpan(Color.RED), 0, time_max.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        time_min.setSpan(new ForegroundColorSpan(Color.RED), 0, time_min.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        line.append(user_1)
                .append(time_1)
                .append(time_max)
                .append(time_2)
                .append(time_min)
                .append("，请下线休息。");
        return line;
    }

    public static CharSequence getCpCurfewHint(List<String> list) {
        SpannableStringBuilder line = getBlackText("根据国家相关法规，根据国家相关法规规定，未满18周岁的玩家在该时间段无法游玩游戏。");
        // Exactly two entries are required. A null list, one entry, or three or more entries
        // return the generic sentence above.
        if (list == null || list.size() != 2) {
            return line;
        }

        line = new SpannableStringBuilder("根据国家相关法规，");
        SpannableStringBuilder user_1 = new SpannableStringBuilder("未满18周岁");
        SpannableStringBuilder user_2 = getBlackText("的玩家");
        // Joined with a bare dash, e.g. ["a", "b"] gives "a-b", unlike the spaced " - " in
        // getCpPlaytimeLoginHint.
        SpannableStringBuilder time_s = new SpannableStringBuilder(list.get(0) + "-" + list.get(1));
        String time_3 = "不能登陆游戏。";
        user_1.setSpan(new ForegroundColorSpan(Color.RED), 0, user_1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        time_s.setSpan(new ForegroundColorSpan(Color.RED), 0, time_s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        line.append(user_1)
                .append(user_2)
                .append(time_s)
                .append(time_3);
        return line;
    }

    /**
     * Colours the whole text black. The span is exclusive at both ends, so pieces later appended
     * to a builder from this method keep their own colour and are not turned black.
     */
    public static SpannableStringBuilder getBlackText(String text) {
        SpannableStringBuilder black = new SpannableStringBuilder(text);
        black.setSpan(new ForegroundColorSpan(Color.BLACK), 0, black.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return black;
    }
}
