/*
 * Holds the report fields behind chainable setters on one shared instance, so values set for init
 * stay in place for later uploads until overwritten; the example sets appId, bis, ch, sdkv and
 * doMain before init, then event, cls, uid and msg before an event upload.
 */
package com.jaltano.nativecrashcatching.entity;

/**
 * The one set of crash-report fields that init and every upload share. Unset fields are "", since
 * each one goes into a protobuf field.
 */
public class CrashInitData {

    /**
     * Created eagerly at class load; getInstance always returns this same object, though the
     * implicit public constructor still lets callers make others.
     */
    private static final CrashInitData instance = new CrashInitData();

    public static CrashInitData getInstance() {
        return instance;
    }

    private String appId = "";
    private String bis = "";
    /**
     * event, msg, uid and cls describe one error event; in the example they are set per upload,
     * while the rest are set once before init.
     */
    private String event = "";
    private String sdkv = "";
    private String gv = "";
    private String msg = "";
    private String uid = "";
    private String pname = "";
    private String cls = "";
    private String osv = "";
    private String ch = "";
    private String dn = "";
    private String ts = "";
    private String doMain = "";

    public String getAppId() {
        return appId;
    }

    /**
     * Each setter returns this, so calls chain; none checks for null, so null replaces the ""
     * default and the getter then returns null.
     */
    public CrashInitData setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getBis() {
        return bis;
    }

    public CrashInitData setBis(String bis) {
        this.bis = bis;
        return this;
    }

    public String getEvent() {
        return event;
    }

    public CrashInitData setEvent(String event) {
        this.event = event;
        return this;
    }

    public String getSdkv() {
        return sdkv;
    }

    public CrashInitData setSdkv(String sdkv) {
        this.sdkv = sdkv;
        return this;
    }

    public String getGv() {
        return gv;
    }

    public CrashInitData setGv(String gv) {
        this.gv = gv;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public CrashInitData setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public String getUid() {
        return uid;
    }

    public CrashInitData setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public String getPname() {
        return pname;
    }

    public CrashInitData setPname(String pname) {
        this.pname = pname;
        return this;
    }

    public String getCls() {
        return cls;
    }

    public CrashInitData setCls(String cls) {
        this.cls = cls;
        return this;
    }

    public String getOsv() {
        return osv;
    }

    public CrashInitData setOsv(String osv) {
        this.osv = osv;
        return this;
    }

    public String getCh() {
        return ch;
    }

    public CrashInitData setCh(String ch) {
        this.ch = ch;
        return this;
    }

    public String getDn() {
        return dn;
    }

    public CrashInitData setDn(String dn) {
        this.dn = dn;
        return this;
    }

    public String getTs() {
        return ts;
    }

    public CrashInitData setTs(String ts) {
        this.ts = ts;
        return this;
    }

    public String getDoMain() {
        return doMain;
    }

    public CrashInitData setDoMain(String doMain) {
        this.doMain = doMain;
        return this;
    }
}
