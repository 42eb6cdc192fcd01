package prj.iyinghun.platform.sdk.ui.webview;

import android.app.Activity;

import java.util.HashMap;

/**
 * A web page of the platform (pay center, game spirit, SVIP).
 */
public class WebViewActivity extends Activity {

    public static final String PARAM_URL = "PARAM_URL";
    public static final String BASIC_PARAMS = "BASIC_PARAMS";

    public HashMap<String, Object> getBasicParams() {
        // TODO(pay)
        return null;
    }
}
