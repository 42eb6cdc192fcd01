package prj.iyinghun.platform.sdk;

import android.app.Application;
import android.content.Context;

import prj.iyinghun.platform.sdk.manager.YH_Common;

/**
 * The game's Application: keeps the application context for the SDK and loads the channel
 * (statistics, crash reporting, channel implementation) before any activity starts.
 */
public class YH_Application extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        YH_Common.loadChannelConfig();
    }
}
