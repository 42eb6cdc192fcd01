package prj.iyinghun.platform.sdk.statistics;

import java.util.HashMap;

/**
 * The "channel" and "info" parameters of the pay requests. Each call gives a new map, which the
 * caller may extend.
 */
public class RequestParams {

    public static HashMap<String, Object> getChannelParams() {
        // TODO(pay)
        return new HashMap<>();
    }

    public static HashMap<String, Object> getInfoParams() {
        // TODO(pay)
        return new HashMap<>();
    }
}
