/*
 * Replaces requestApi with a recorder that notes the pay money and order id of each report, then
 * hands YouYiSDK.buy four orders and compares what was reported, in order.
 */
package prj.iyinghun.platform.sdk.youyi.statistics;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import prj.iyinghun.platform.sdk.LocalServerApp;
import prj.iyinghun.platform.sdk.advert.entity.AdvertEntity;
import prj.iyinghun.platform.sdk.manager.ChannelManager;

/** YouYi's pay event: whole yuan from the order's fen, the platform order id before the game's, paid orders only. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class YouYiPayRulesTest {

    @Test
    public void payIsReportedInWholeYuanForPaidOrdersOnly() {
        // ChannelManager gets a started activity before YouYiSDK.init, so the shared manager
        // already holds one when the SDK starts.
        ChannelManager.getInstance().init(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        List<String> sent = new ArrayList<>();
        YouYiSDK youYi = new YouYiSDK() {
            @Override
            public void requestApi(String type, HashMap<String, Object> data) {
                // Each report becomes one entry "money orderId", taken from the PAY_MONEY and
                // CH_ORDER_ID values the SDK put in data.
                sent.add(data.get(Key.PAY_MONEY) + " " + data.get(Key.CH_ORDER_ID));
            }
        };
        youYi.init(RuntimeEnvironment.getApplication());
        AdvertEntity paid = new AdvertEntity();
        paid.buy.isSuccess = true;
        HashMap<String, Object> order = new HashMap<>();
        // 1999.7 fen is expected as 19, not 20: the part below a whole yuan is dropped, not
        // rounded.
        order.put("amount", "1999.7");
        order.put("cp_order_id", "cp1");
        order.put("yh_order_id", "yh1");
        youYi.buy(paid, order);
        order.put("amount", "600");
        // With yh_order_id gone, the expected "6 cp1" shows cp_order_id taken as the order id
        // instead.
        order.remove("yh_order_id");
        youYi.buy(paid, order);
        // A new AdvertEntity leaves buy.isSuccess false, and the expected list has no entry for
        // this call.
        youYi.buy(new AdvertEntity(), order);
        // With no amount at all the money is reported as 0, as the last entry shows.
        order.remove("amount");
        youYi.buy(paid, order);
        assertEquals("[19 yh1, 6 cp1, 0 cp1]", sent.toString());
    }
}
