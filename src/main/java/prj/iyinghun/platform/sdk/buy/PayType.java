package prj.iyinghun.platform.sdk.buy;

import prj.iyinghun.platform.sdk.buy.product.ProductPayer;
import prj.iyinghun.platform.sdk.buy.product.WapPayer;

/**
 * The pay methods and the payer that serves each. Both pages name the method through
 * JavaInterface's type (1000 Alipay, 2000 WeChat) and pass UNKNOWN here, so one payer serves
 * them all and reads that type itself.
 */
public class PayType {

    public enum BuyType {
        UNKNOWN
    }

    /** Forgets an order that an earlier payment left waiting for its result. */
    public static void reset() {
        WapPayer.forgetWaitingOrder();
    }

    public static ProductPayer create(BuyType buyType) {
        return buyType == BuyType.UNKNOWN ? new WapPayer() : null;
    }
}
