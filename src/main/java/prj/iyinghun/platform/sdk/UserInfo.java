/*
 * Keeps a single account record for the process, reached through getInstance. Setters fill the
 * platform uid, channel uid, token and the account's own name and ID card; Logout puts these back
 * to "" and drops the play-time block. A ChannelRealNameInfo object is made once with the record
 * and handed out as the same instance every time, while the InfoVerifyV3 block is attached
 * separately through setInfoVerify_v3. String fields start as "" but each setter stores what it
 * gets, null included.
 */
package prj.iyinghun.platform.sdk;

/**
 * The signed-in account: platform uid, channel uid and token from the login reply, and the
 * account's real-name facts. Empty fields read as "".
 */
public class UserInfo {

    /**
     * Built at class initialisation, so getInstance needs no locking and never returns null.
     */
    private static final UserInfo instance = new UserInfo();

    private String uid = "";
    private String cUid = "";
    private String token = "";
    private String real_name = "";
    private String idCard = "";
    private boolean updateRealName = false;
    /**
     * Null before setInfoVerify_v3 is called and again after Logout, so readers must check for
     * null.
     */
    private InfoVerifyV3 infoVerify_v3;
    /**
     * Final and created with the record, so getChannelRealNameInfo always returns this same
     * object, across logouts too.
     */
    private final ChannelRealNameInfo channelRealNameInfo = new ChannelRealNameInfo();

    public static UserInfo getInstance() {
        return instance;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /** The platform uid, under which the BN statistics know the user. */
    public String getBnUid() {
        return uid;
    }

    public String getcUid() {
        return cUid;
    }

    public void setcUid(String cUid) {
        this.cUid = cUid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    /** Whether the channel's real-name facts changed and are to be sent on. */
    public boolean isUpdateRealName() {
        return updateRealName;
    }

    /** The account's play-time rules (the "verify_v3" block of its info); null until known. */
    public InfoVerifyV3 getInfoVerify_v3() {
        return infoVerify_v3;
    }

    public void setInfoVerify_v3(InfoVerifyV3 infoVerify_v3) {
        this.infoVerify_v3 = infoVerify_v3;
    }

    public ChannelRealNameInfo getChannelRealNameInfo() {
        return channelRealNameInfo;
    }

    /** Forgets the account. */
    public void Logout() {
        // Resets only the five strings and the play-time block; updateRealName and the channel
        // real-name object keep their values.
        uid = "";
        cUid = "";
        token = "";
        real_name = "";
        idCard = "";
        infoVerify_v3 = null;
    }

    /** Real-name facts that the channel knows of the account. */
    public static class ChannelRealNameInfo {
        /**
         * Each value is text except realName; "" and false are the starting values.
         */
        private String idCard = "";
        private String real_name = "";
        private String age = "";
        private String isAdult = "";
        private boolean realName = false;

        public String getIdCard() {
            return idCard;
        }

        public String getReal_name() {
            return real_name;
        }

        public String getAge() {
            return age;
        }

        public String getIsAdult() {
            return isAdult;
        }

        public boolean isRealName() {
            return realName;
        }
    }

    /** The "verify_v3" block: limits for visitors, unverified accounts and minors. */
    public static class InfoVerifyV3 {
        /**
         * Every limit is kept as text, "" by default, so any hour, minute or count must be parsed
         * by whoever reads it.
         */
        private String is_visitor = "";
        private String not_verify_limit_hour = "";
        private String not_verify_limit_witch = "";
        private String not_verify_tip_min = "";
        private String tip_count = "";
        private String visitor_tip_cnt = "";
        private String child_limit_hour = "";
        private String is_adult = "";
        private String child_tip_min = "";
        private String rest_tip_min = "";
        private String rest_time = "";

        public String getIs_visitor() {
            return is_visitor;
        }

        public String getNot_verify_limit_hour() {
            return not_verify_limit_hour;
        }

        public String getNot_verify_limit_witch() {
            return not_verify_limit_witch;
        }

        public String getNot_verify_tip_min() {
            return not_verify_tip_min;
        }

        public String getTip_count() {
            return tip_count;
        }

        public String getVisitor_tip_cnt() {
            return visitor_tip_cnt;
        }

        public String getChild_limit_hour() {
            return child_limit_hour;
        }

        public String getIs_adult() {
            return is_adult;
        }

        public String getChild_tip_min() {
            return child_tip_min;
        }

        public String getRest_tip_min() {
            return rest_tip_min;
        }

        public String getRest_time() {
            return rest_time;
        }
    }
}
