package prj.iyinghun.platform.sdk.buy;

import prj.iyinghun.platform.sdk.buy.product.ProductPayer;

/**
 * The pay methods and the payer that serves each.
 */
public class PayType {

    public enum BuyType {
        UNKNOWN
    }

    public static void reset() {
        // TODO(pay)
    }

    public static ProductPayer create(BuyType buyType) {
        // TODO(pay)
        return null;
    }
}
