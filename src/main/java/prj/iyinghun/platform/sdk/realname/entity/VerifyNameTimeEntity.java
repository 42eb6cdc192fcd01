package prj.iyinghun.platform.sdk.realname.entity;

/**
 * A day's play record of one account, stored as JSON: the date, minutes played and how often each
 * prompt was shown.
 */
public class VerifyNameTimeEntity {
    public int year;
    public int month;
    public int day;
    public int v3_times;
    public int visitor_times;
    public int not_adult_num;
    public int totalMinute;
}
