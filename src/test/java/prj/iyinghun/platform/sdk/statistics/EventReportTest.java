/*
 * Drives one session through the reporting path and checks each request the stub server receives.
 * The activity and init come first and produce the start report, and the login reply produces the
 * enter report carrying uid u1. Role login, a level update, two task events and a buy then go
 * through the Unity bridge. Each request is awaited on its own path and decoded with the matching
 * protobuf parser. The later checks expect uid u1 from the login reply and server, role and level
 * values taken from ROLE.
 */
package prj.iyinghun.platform.sdk.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static prj.iyinghun.platform.sdk.manager.ReportSession.ROLE;
import static prj.iyinghun.platform.sdk.manager.ReportSession.await;
import static prj.iyinghun.platform.sdk.manager.ReportSession.decode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import prj.iyinghun.platform.sdk.LocalServerApp;
import prj.iyinghun.platform.sdk.manager.ReportSession;
import prj.iyinghun.unity.sdk.BnUnitySDK;

/** Init, login reply, role login / update, task and item events each reach their /fxa1 path. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class EventReportTest {

    @Test
    public void eachEventIsReportedWithTheValuesSent() throws Exception {
        ReportSession.activity();
        ReportSession.init();
        // The start report carries the game, channel and app ids plus device details; they are
        // joined into one string so a single assertion covers them all.
        StatisticsProto.StartRequest start = decode(await("/fxa1/start", 1).get(0), StatisticsProto.StartRequest.parser());
        assertEquals("1001 1 100101 1.0.0 1", start.getGameId() + " " + start.getChannelId() + " " + start.getAppId() + " "
                + start.getDevice().getGameVersion() + " " + start.getDevice().getOsType());
        assertEquals("com.talroren.clsg", start.getAppInfoMap().get("package_name"));
        // The device id is only required to be non-empty; its value is not fixed by the test.
        assertTrue(!start.getDevice().getDeviceId().isEmpty());

        ReportSession.loginReply();
        assertEquals("u1", decode(await("/fxa1/enter", 1).get(0), StatisticsProto.EnterRequest.parser()).getUid());

        BnUnitySDK unity = BnUnitySDK.getInstance();
        unity.onLoginRoleInfo(ROLE);
        // Only the "rl" value in the ROLE JSON changes, from "3" to "4". The roleup report is
        // therefore expected to carry level 4, while the game report keeps level 3.
        unity.onUpdateRoleInfo(ROLE.replace("\"rl\":\"3\"", "\"rl\":\"4\""));
        unity.onReportTaskEvent(ROLE, "taskA");
        // An empty task name is sent on purpose: the loop below expects it to be reported as
        // "unknown".
        unity.onReportTaskEvent(ROLE, "");
        unity.onBuyItem(ROLE, "{\"isPay\":\"true\",\"isGain\":\"false\",\"bind\":\"false\",\"coin\":\"30\",\"rcoin\":\"0\","
                + "\"icount\":\"2\",\"idecs\":\"d\",\"iname\":\"Sword\",\"aname\":\"shop\"}");

        StatisticsProto.GameRequest game = decode(await("/fxa1/game", 1).get(0), StatisticsProto.GameRequest.parser());
        assertEquals("r1 Knight 3 s1", game.getRole().getRoleId() + " " + game.getRole().getRoleName() + " "
                + game.getRole().getRoleLevel() + " " + game.getRole().getServerId());
        assertEquals(4, decode(await("/fxa1/roleup", 1).get(0), StatisticsProto.RoleUpdateRequest.parser()).getRole().getRoleLevel());

        StringBuilder tasks = new StringBuilder();
        // The two task requests may arrive in either order, so each is appended as text and the
        // result is checked with contains rather than by position.
        for (stub.server.PlatformServer.Request r : await("/fxa1/task", 2)) {
            StatisticsProto.TaskRequest task = decode(r, StatisticsProto.TaskRequest.parser());
            tasks.append(task.getTaskName()).append(' ').append(task.getUid()).append(' ').append(task.getServerId()).append(' ')
                    .append(task.getRoleId()).append(' ').append(task.getRoleLevel()).append(';');
        }
        assertTrue(tasks.toString(), tasks.toString().contains("taskA u1 s1 r1 3;") && tasks.toString().contains("unknown u1 s1 r1 3;"));

        // The buy JSON's string values come back typed: "30" as coin 30, "2" as item count 2,
        // "true"/"false" as booleans, aname as the action name and iname as the item name. The
        // idecs and rcoin values are not checked.
        StatisticsProto.ConsumeRequest item = decode(await("/fxa1/gold", 1).get(0), StatisticsProto.ConsumeRequest.parser());
        assertEquals("u1 s1 r1 3 true false 30 shop Sword 2 false", item.getUid() + " " + item.getServerId() + " " + item.getRoleId() + " "
                + item.getRoleLevel() + " " + item.getIsPay() + " " + item.getIsGain() + " " + item.getCoin() + " "
                + item.getActionName() + " " + item.getItemName() + " " + item.getItemCount() + " " + item.getBind());
    }
}
