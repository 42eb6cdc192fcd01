package prj.iyinghun.platform.sdk;

import java.lang.reflect.Field;

import prj.iyinghun.platform.sdk.youyi.statistics.YouYiSDK;
import stub.server.PlatformServer;

/**
 * The game's Application for tests and examples: the platform server stand-in is started, and the
 * SDK's domains pointed at it, before YH_Application loads the channel. YouYi's report address,
 * which the SDK holds fixed, is pointed at the stand-in's /youyi too, so nothing leaves the machine.
 */
public class LocalServerApp extends YH_Application {

    @Override
    public void onCreate() {
        try {
            pointYouYiAt(YouYiSDK.getInstance(), PlatformServer.start().url() + "/youyi");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /** Sets YouYi's report address, which the SDK holds fixed with no setting. */
    public static void pointYouYiAt(YouYiSDK youYi, String address) throws Exception {
        Field url = YouYiSDK.class.getDeclaredField("url");
        url.setAccessible(true);
        url.set(youYi, address);
    }
}
