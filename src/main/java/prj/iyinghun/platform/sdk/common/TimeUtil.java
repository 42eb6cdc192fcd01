/*
 * Produces current-time text and Unix seconds in several formats, and tests whether a date falls
 * on today or yesterday. Most formatters build an android.text.format.Time fixed to GMT+8 and set
 * it to now, while now1 uses the device default zone. The day checks parse "yyyy-MM-dd" text
 * through getDateFormat and compare the year and day-of-year against a Calendar in the device
 * zone. isYesterday can first turn Unix seconds into text with formatTime, so both kinds of input
 * go through the same parse. No state is shared between calls.
 */
package prj.iyinghun.platform.sdk.common;

import android.annotation.SuppressLint;
import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    /**
     * Gets whole seconds by integer division of the millisecond clock, so 1700000000999 ms becomes
     * 1700000000. If that throws, it logs and returns a fixed fallback constant.
     */
    public static long unixTime() {
        long seconds;
        try {
            seconds = System.currentTimeMillis()/1000L;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TimeUtil unixTime, " + e.getMessage());
            seconds = 19970701;
        }
        return seconds;
    }

    /**
     * Gives the same seconds value as unixTime, but as decimal text, with a fixed fallback string
     * on exception.
     */
    public static String unixTimeString() {
        String timeStr = null;
        try {
            timeStr = (String.valueOf(System.currentTimeMillis()/1000L));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TimeUtil unixTime, " + e.getMessage());
            timeStr = "19970701";
        }
        return timeStr;
    }

    /**
     * The zone is fixed at GMT+8 whatever the device setting is, and every field is separated by a
     * dash, in the shape YYYY-MM-DD-hh-mm-ss.
     */
    public static String now() {
        Time time = new Time("GMT+8");
        time.setToNow(); // 取得系统时间。
        return time.format("%Y-%m-%d-%H-%M-%S");
    }

    /**
     * Unlike its siblings, this uses the device default zone, and the fields run together as
     * fourteen digits with no separators.
     */
    public static String now1() {
        Time time = new Time();
        time.set(System.currentTimeMillis());
        return time.format("%Y%m%d%H%M%S");
    }

    public static String nowYYDDMM() {
        Time time = new Time("GMT+8");
        time.setToNow(); // 取得系统时间。
        return time.format("%Y-%m-%d %H:%M:%S");
    }

    /**
     * 精确到分钟
     */
    public static String nowMinute() {
        // Truncates to the minute by leaving out the seconds field, in the same GMT+8 zone.
        Time time = new Time("GMT+8");
        time.setToNow(); // 取得系统时间。
        return time.format("%Y-%m-%d-%H-%M");
    }

    /**
     * Truncates to the hour, in GMT+8.
     */
    public static String nowHour() {
        Time time = new Time("GMT+8");
        time.setToNow(); // 取得系统时间。
        return time.format("%Y-%m-%d-%H");
    }

    /**
     * Gives only the GMT+8 calendar date, in the same yyyy-MM-dd shape that getDateFormat parses.
     */
    public static String nowDay() {
        Time time = new Time("GMT+8");
        time.setToNow(); // 取得系统时间。
        return time.format("%Y-%m-%d");
    }

    /**
     * SimpleDateFormat.parse reads the date from the start of the text and ignores anything after
     * it, so "yyyy-MM-dd HH:mm:ss" input also works. A null or unparsable input lands in the catch
     * and yields false.
     */
    public static boolean isToday(String date) {
        try {
            Calendar nowcal = Calendar.getInstance();
            nowcal.setTime(new Date(System.currentTimeMillis()));

            Calendar customDate = Calendar.getInstance();
            customDate.setTime(getDateFormat().parse(date));

            int year = customDate.get(Calendar.YEAR);
            int dayOfYear = customDate.get(Calendar.DAY_OF_YEAR);
            int currentYear = nowcal.get(Calendar.YEAR);
            int currentDayOfYear = nowcal.get(Calendar.DAY_OF_YEAR);
            // The year is compared as well as day-of-year, so the same day of a different year
            // does not match.
            if (currentYear == year) {
                if ((dayOfYear - currentDayOfYear) == 0)
                    return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Callers pass the month 1-based; Calendar.MONTH is 0-based, hence the +1 below.
     */
    public static boolean isToday(int year, int month, int day) {
        {
            Calendar nowcal = Calendar.getInstance();
            int currentYear = nowcal.get(Calendar.YEAR);
            int currentMonth = nowcal.get(Calendar.MONTH) + 1;
            int currentDay = nowcal.get(Calendar.DAY_OF_MONTH);
            if (currentYear == year) {
                if (currentMonth == month) {
                    if (currentDay == day)
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a twelve-digit yyMMddHHmmss stamp in the device default zone, and returns "" if
     * formatting throws.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getRegNameNow() {
        String registerName = "";
        try {
            String pattern = "yyMMddHHmmss";
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            registerName = format.format(System.currentTimeMillis());
        } catch (Exception e) {

        }
        return registerName;
    }

    /**
     * The ThreadLocal is a new local on every call, so each call builds and returns a new
     * "yyyy-MM-dd" formatter with Locale.CHINA.
     */
    public static SimpleDateFormat getDateFormat() {
        ThreadLocal<Object> tl = new ThreadLocal<Object>();
        if (null == tl.get())
            tl.set(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
        return (SimpleDateFormat) tl.get();
    }

    /**
     * 是否昨天
     */
    public static boolean isYesterday(String str, boolean isUnixSeconds) {
        boolean result = false;
        try {
            // With isUnixSeconds set, str is taken as seconds, multiplied into milliseconds and
            // formatted as "yyyy-MM-dd HH:mm:ss"; the parse below reads only its date part.
            // Non-numeric text throws, is caught and yields false.
            if(isUnixSeconds){
               long lastTime = Long.valueOf(str);
               str = formatTime(lastTime *1000l);
            }
            Calendar nowcal = Calendar.getInstance();
            nowcal.setTime(new Date(System.currentTimeMillis()));
            // Yesterday's calendar date, so that December 31 is the day before January 1.
            nowcal.add(Calendar.DAY_OF_YEAR, -1);

            Calendar customDate = Calendar.getInstance();
            customDate.setTime(getDateFormat().parse(str));

            int year = customDate.get(Calendar.YEAR);
            int dayOfYear = customDate.get(Calendar.DAY_OF_YEAR);
            int yesterdayYear = nowcal.get(Calendar.YEAR);
            int yesterdayDayOfYear = nowcal.get(Calendar.DAY_OF_YEAR);
            // Matches only when both the year and the day-of-year equal yesterday's values
            // computed above.
            if (yesterdayYear == year) {
                if (dayOfYear == yesterdayDayOfYear)
                    result = true;
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Formats epoch milliseconds in the device default zone, building a new formatter on each
     * call.
     */
    public static String formatTime(long time) {
        Date date=new Date(time);
        SimpleDateFormat sdf=null;
        sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return sdf.format(date);
    }
}
