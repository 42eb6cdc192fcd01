package prj.iyinghun.platform.sdk.ui.webview;

/**
 * State shared with the pay pages: the chosen pay type (1000 Alipay, 2000 WeChat) and the order.
 */
public class JavaInterface {

    private static int type;
    private static String payParams;

    public static void setType(int type) {
        JavaInterface.type = type;
    }

    public static void setPayParams(String payParams) {
        JavaInterface.payParams = payParams;
    }
}
