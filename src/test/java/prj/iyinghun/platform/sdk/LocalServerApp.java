package prj.iyinghun.platform.sdk;

import stub.server.PlatformServer;

/**
 * The game's Application for tests and examples: the platform server stand-in is started, and the
 * SDK's domains pointed at it, before YH_Application loads the channel.
 */
public class LocalServerApp extends YH_Application {

    @Override
    public void onCreate() {
        try {
            PlatformServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
