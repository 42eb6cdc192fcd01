package prj.iyinghun.platform.sdk.advert.entity;

/**
 * One event for the advertiser SDKs: the login, the registration or the purchase it is about.
 */
public class AdvertEntity {

    public final Login login = new Login();
    public final Register register = new Register();
    public final Buy buy = new Buy();

    public static class Login {
        public String uid;
    }

    public static class Register {
        public boolean isRepeat;
    }

    public static class Buy {
        /** Amount in fen. */
        public int amount;
        public boolean isSuccess;
    }
}
