/*
 * Sends the same created role three times: before init, after init, and after the login reply. It
 * expects exactly one /fxa1/role request, so the two earlier calls must produce no send. The
 * reported role fields come from ROLE and uid u1 from the login reply, and the role must also be
 * kept in ChannelManager's role info under "rid".
 */
package prj.iyinghun.platform.sdk.statistics;

import static org.junit.Assert.assertEquals;
import static prj.iyinghun.platform.sdk.manager.ReportSession.ROLE;
import static prj.iyinghun.platform.sdk.manager.ReportSession.await;
import static prj.iyinghun.platform.sdk.manager.ReportSession.decode;
import static prj.iyinghun.platform.sdk.manager.ReportSession.server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import prj.iyinghun.platform.sdk.LocalServerApp;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.ReportSession;
import prj.iyinghun.unity.sdk.BnUnitySDK;

/** A created role is reported (/fxa1/role) and kept, once init and the login reply are done. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class RoleReportTest {

    @Test
    public void createdRoleIsReportedOnlyAfterInitAndLoginReply() throws Exception {
        ReportSession.activity();
        // This call comes before init and must not lead to a request.
        BnUnitySDK.getInstance().onUploadCreateRole(ROLE);
        ReportSession.init();
        // This call comes after init but before the login reply, and must not lead to a request
        // either.
        BnUnitySDK.getInstance().onUploadCreateRole(ROLE);
        ReportSession.loginReply();
        BnUnitySDK.getInstance().onUploadCreateRole(ROLE);

        StatisticsProto.RoleRequest sent = decode(await("/fxa1/role", 1).get(0), StatisticsProto.RoleRequest.parser());
        // The request's own ids and the app's channel "yh" are joined so that one assertion covers
        // them all.
        assertEquals("1001 1 100101 yh", sent.getGameId() + " " + sent.getChannelId() + " " + sent.getAppId() + " " + sent.getApp().getChannel());
        StatisticsProto.Role role = sent.getRole();
        // Every field of the reported role is compared in one string, with uid u1 supplied by the
        // login reply.
        assertEquals("s1 S1 r1 Knight 3 1 50 p u1", role.getServerId() + " " + role.getServerName() + " " + role.getRoleId() + " "
                + role.getRoleName() + " " + role.getRoleLevel() + " " + role.getVipLevel() + " " + role.getRoleCoin() + " "
                + role.getParty() + " " + role.getUid());
        assertEquals("r1", ChannelManager.getInstance().getRole_info().get("rid"));
        // Settling before the count ensures a late send from either earlier call would be counted.
        ReportSession.settle();
        assertEquals(1, server().requests("/fxa1/role").size());
    }
}
