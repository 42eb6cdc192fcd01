package prj.iyinghun.platform.sdk.common;

import android.content.Context;

/**
 * Holder of the device's OAID. No OAID provider (the MSA identifier SDK) is part of this build,
 * so the OAID stays "".
 */
public class MiitUtils {

    private static final MiitUtils instance = new MiitUtils();
    private String oaid = "";

    public static MiitUtils getInstance() {
        return instance;
    }

    public void init(Context context) {
        Log.d("MiitUtils init, OAID provider : none");
    }

    public String getOaid() {
        return oaid;
    }
}
