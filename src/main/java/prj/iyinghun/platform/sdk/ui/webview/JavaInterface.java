package prj.iyinghun.platform.sdk.ui.webview;

import android.webkit.JavascriptInterface;

import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.statistics.CrashReporter;

/**
 * State shared with the pay pages: the chosen pay type (1000 Alipay, 2000 WeChat) and the order.
 * An instance is the bridge that the web pay page calls as "JavaInterface".
 */
public class JavaInterface {

    private static int type;
    private static String payParams;

    private final WebViewActivity activity;

    public JavaInterface(WebViewActivity activity) {
        this.activity = activity;
    }

    public static void setType(int type) {
        JavaInterface.type = type;
    }

    public static int getType() {
        return type;
    }

    public static void setPayParams(String payParams) {
        JavaInterface.payParams = payParams;
    }

    public static String getPayParams() {
        return payParams;
    }

    /** The page's pay button: type 1000 pays with Alipay, 2000 with WeChat. */
    @JavascriptInterface
    public void pay(final int payType) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.invokePay(payType);
                } catch (Exception e) {
                    MyCommon.showText(activity, "获取订单参数出错");
                    CrashReporter.getInstance().reportThrowableWithFlag("网页支付-获取订单参数出错", e, true);
                }
            }
        });
    }
}
