/*
 * Checks that errors passed to the crash reporter reach the stub server's error path as protobuf
 * messages. Three reports are sent with different tags and flags. The test then waits for three
 * requests on /bna1/err and decodes each one. It indexes them by the field that carries the tag,
 * then checks the fields shared by all reports and the event name each flag produces.
 */
package prj.iyinghun.platform.sdk.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static prj.iyinghun.platform.sdk.manager.ReportSession.await;
import static prj.iyinghun.platform.sdk.manager.ReportSession.decode;

import com.jaltano.nativecrashcatching.protobuf.JaltanoProtoFile;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import prj.iyinghun.platform.sdk.LocalServerApp;
import stub.server.PlatformServer;

/** CrashReporter, started with the application, sends the errors handed to it to /bna1/err. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class CrashReportTest {

    @Test
    public void errorsHandedToTheReporterReachTheServer() throws Exception {
        CrashReporter.getInstance().reportThrowable("tag-a", new IllegalStateException("boom"));
        CrashReporter.getInstance().reportThrowableWithFlag("tag-b", new IllegalArgumentException("bang"), true);
        CrashReporter.getInstance().reportThrowableWithFlag("tag-c", new IllegalArgumentException("bang"), false);

        // The map is keyed by getCls because the tag handed to the reporter comes back in that
        // field and the requests may arrive in any order; a repeated tag would overwrite the
        // earlier entry.
        Map<String, JaltanoProtoFile.SDK3PushlogErr> byTag = new HashMap<>();
        for (PlatformServer.Request r : await("/bna1/err", 3)) {
            JaltanoProtoFile.SDK3PushlogErr e = decode(r, JaltanoProtoFile.SDK3PushlogErr.parser());
            byTag.put(e.getCls(), e);
        }
        JaltanoProtoFile.SDK3PushlogErr a = byTag.get("tag-a");
        // The fields are joined with spaces so that a single assertion shows every mismatching
        // value at once.
        assertEquals("err 100101 gnfx yh 2.3.0.3 com.talroren.clsg", a.getEvent() + " " + a.getAppid() + " " + a.getBis() + " "
                + a.getCh() + " " + a.getSdkv() + " " + a.getPname());
        // Only the leading "class: message" text is pinned, so anything the reporter appends after
        // it does not affect the check.
        assertTrue(a.getMsg(), a.getMsg().startsWith("java.lang.IllegalStateException: boom"));
        JaltanoProtoFile.SDK3PushlogErr b = byTag.get("tag-b");
        // The flag picks the event name: true gives "aiaperr", while false gives the same "err" as
        // the unflagged report checked above.
        assertEquals("aiaperr err", b.getEvent() + " " + byTag.get("tag-c").getEvent());
        assertTrue(b.getMsg(), b.getMsg().startsWith("java.lang.IllegalArgumentException: bang"));
    }
}
