package prj.iyinghun.platform.sdk.statistics;

import java.util.HashMap;

import prj.iyinghun.platform.sdk.common.MiitUtils;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.network.IntenetUtil;

/**
 * The "channel" and "info" parameters of the pay requests. Each call gives a new map, which the
 * caller may extend.
 */
public class RequestParams {

    /** Where the game comes from: channel ids, the promotion channel label and the SDK version. */
    public static HashMap<String, Object> getChannelParams() {
        ChannelManager cm = ChannelManager.getInstance();
        HashMap<String, Object> params = new HashMap<>();
        params.put("channel_id", cm.getChannelID());
        params.put("old_channel_id", cm.getOldChannelID());
        params.put("jh_channel", cm.getJHChannel());
        params.put("sdk_version", cm.getMySDKVersion());
        return params;
    }

    /** The device and app the order is made on. */
    public static HashMap<String, Object> getInfoParams() {
        ChannelManager cm = ChannelManager.getInstance();
        HashMap<String, Object> params = new HashMap<>();
        params.put("device_id", cm.getDeviceId());
        params.put("device_name", cm.getDeviceName());
        params.put("android_version", cm.getAndroidVersion());
        params.put("imei", cm.getIMEI());
        params.put("android_id", cm.getAndroidID());
        params.put("oaid", MiitUtils.getInstance().getOaid());
        params.put("network_type", IntenetUtil.getNetworkType(YH_Common.getInitActivity()));
        params.put("package_name", cm.getApkPackageName());
        params.put("game_version", cm.getGameVersion());
        return params;
    }
}
