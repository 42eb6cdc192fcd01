/*
 * Calls StatisticsUploader directly with hand-built maps to check which values item and task
 * reports fall back to, and how reportOnlineTime behaves on its first call in a session. Results
 * are collected in TreeMaps keyed by values from each request, so the comparisons do not depend on
 * arrival order.
 */
package prj.iyinghun.platform.sdk.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static prj.iyinghun.platform.sdk.manager.ReportSession.await;
import static prj.iyinghun.platform.sdk.manager.ReportSession.decode;
import static prj.iyinghun.platform.sdk.manager.ReportSession.server;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import prj.iyinghun.platform.sdk.LocalServerApp;
import prj.iyinghun.platform.sdk.manager.ReportSession;
import stub.server.PlatformServer;

/** The defaults of the item and task reports, and the first online-time report of a session. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class StatisticsUploaderRulesTest {

    /**
     * Builds a map from alternating keys and values. An odd number of arguments would throw
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static HashMap<String, Object> map(String... keysAndValues) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void itemAndTaskReportsKeepTheirDefaultsFromTheFirstUnreadableValueOn() throws Exception {
        ReportSession.activity();
        ReportSession.init();
        StatisticsUploader uploader = StatisticsUploader.getInstance();
        HashMap<String, Object> role = map("sid", "s1", "rid", "r1", "rl", "3");
        // Item A: the coin "x" is reported as 0, and icount "5" and bind "true" come back as 1 and
        // false. isPay and isGain are absent and come back as true and false.
        uploader.uploadData("CONSUME", role, map("aname", "shop", "iname", "A", "coin", "x", "icount", "5", "bind", "true"));
        // Item B: isPay "no" gives false, isGain "TRUE" gives true, coin "7" gives 7, the empty
        // icount gives 1, and bind "true" is kept as true.
        uploader.uploadData("CONSUME", role, map("aname", "shop", "iname", "B", "isPay", "no", "isGain", "TRUE", "coin", "7", "icount", "", "bind", "true"));
        // With a null role, even the item's own values come back empty or as defaults
        // (",,0,,,true,false,0,1,false"). Its key is therefore the empty string, which sorts
        // first.
        uploader.uploadData("CONSUME", null, map("aname", "shop", "iname", "C", "coin", "7"));
        // t1 has sid "s1" but no rid; it is reported with an empty role id and level 0 even though
        // rl is "3".
        uploader.uploadTask("t1", map("sid", "s1", "rl", "3"));
        // A null role map gives t2 an empty server, an empty role and level 0.
        uploader.uploadTask("t2", null);

        Map<String, String> items = new TreeMap<>();
        for (PlatformServer.Request r : await("/fxa1/gold", 3)) {
            StatisticsProto.ConsumeRequest c = decode(r, StatisticsProto.ConsumeRequest.parser());
            // The key is serverId followed by itemName, so A and B sort after the keyless C. The
            // value lists the reported fields in a fixed order.
            items.put(c.getServerId() + c.getItemName(), String.join(",", c.getServerId(), c.getRoleId(), "" + c.getRoleLevel(),
                    c.getActionName(), c.getItemName(), "" + c.getIsPay(), "" + c.getIsGain(), "" + c.getCoin(), "" + c.getItemCount(), "" + c.getBind()));
        }
        assertEquals("{=,,0,,,true,false,0,1,false, s1A=s1,r1,3,shop,A,true,false,0,1,false, s1B=s1,r1,3,shop,B,false,true,7,1,true}",
                items.toString());

        Map<String, String> tasks = new TreeMap<>();
        for (PlatformServer.Request r : await("/fxa1/task", 2)) {
            StatisticsProto.TaskRequest t = decode(r, StatisticsProto.TaskRequest.parser());
            tasks.put(t.getTaskName(), t.getServerId() + "," + t.getRoleId() + "," + t.getRoleLevel());
        }
        assertEquals("{t1=s1,,0, t2=,,0}", tasks.toString());
    }

    @Test
    public void onlineTimeWithoutAStartOnlySetsTheBaseline() throws Exception {
        ReportSession.activity();
        ReportSession.init();
        // With no earlier start this first call only sets the baseline, so no /fxa1/dur request
        // may appear.
        StatisticsUploader.getInstance().reportOnlineTime();
        ReportSession.settle();
        assertEquals(0, server().requests("/fxa1/dur").size());

        // The second call measures from that baseline, so a duration of 0 or 1 seconds is
        // expected.
        StatisticsUploader.getInstance().reportOnlineTime();
        StatisticsProto.OnlineTimeRequest report = decode(await("/fxa1/dur", 1).get(0), StatisticsProto.OnlineTimeRequest.parser());
        assertTrue(report.getDuration() >= 0 && report.getDuration() <= 1);
        assertTrue(Long.parseLong(report.getLifeId()) > 0);
    }
}
