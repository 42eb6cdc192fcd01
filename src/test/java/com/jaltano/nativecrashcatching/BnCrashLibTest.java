/*
 * Drives BnCrashLib's uploads against an HttpServer on the loopback address, which logs each
 * request's path and query and answers from a queue of scripted replies. setUp points the
 * library's domain at that server and places the crash log under a fixed external-storage folder.
 * Each test writes records into app1.log, calls an upload, then pumps the Robolectric main looper
 * until the expected number of CCallback results arrive. Sent events are read back by
 * Base64-decoding the query of /bna1/err into an SDK3PushlogErr protobuf, so assertions see
 * exactly the fields the library encoded.
 */
package com.jaltano.nativecrashcatching;

import android.app.Application;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.jaltano.nativecrashcatching.capi.CCallback;
import com.jaltano.nativecrashcatching.capi.OkHttpInterface;
import com.jaltano.nativecrashcatching.entity.CrashInitData;
import com.jaltano.nativecrashcatching.entity.OkHttpInfo;
import com.jaltano.nativecrashcatching.network.OkHttpClientInstance;
import com.jaltano.nativecrashcatching.protobuf.JaltanoProtoFile.SDK3PushlogErr;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.Call;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Uploads through BnCrashLib against a local server; init and the crash handler: JavaCrashHandlerTest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the library alone, without the platform's YH_Application
public class BnCrashLibTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A reply is a three-digit status, one space, then the body: "500 down" gives status 500 with
     * body "down".
     */
    private final Queue<String> replies = new ConcurrentLinkedQueue<>(); // "status body"; then 200 {"ret":0}
    /**
     * Filled on the server's threads, hence the synchronized list; entry i is what sent(i)
     * decodes.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * Each CCallback result as "code msg"; await counts this list, so extra or missing results
     * fail a test.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());
    private final CCallback cb = (code, msg) -> results.add(code + " " + msg);
    private HttpServer server;
    private String url;
    private File log;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, read back into url below; backlog 0 takes the
        // system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            requests.add(ex.getRequestURI().getPath() + "?" + ex.getRequestURI().getRawQuery());
            // With an empty queue the reply is success, so a test scripts only the replies that
            // differ.
            String r = replies.isEmpty() ? "200 {\"ret\":0}" : replies.poll();
            // The status is the first three characters and the body starts at index 4, just after
            // the space.
            byte[] body = r.substring(4).getBytes(UTF_8);
            ex.sendResponseHeaders(Integer.parseInt(r.substring(0, 3)), body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        // A fixed folder: the library keeps the path it first sees for the whole JVM.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target", "crash-ext").toAbsolutePath());
        // The test writes records straight into this file, the place where the library is expected
        // to keep Java crash records for app1.
        log = new File(Environment.getExternalStorageDirectory(), "crashvendor/crashlog/java_crash/app1.log");
        log.getParentFile().mkdirs();
        // Removing any file left from an earlier test means each test starts with no stored
        // records.
        log.delete();
        // The shared data is what init keeps, so a repeated init still points the uploads here.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // init's own result is ignored, because after the first test in this JVM init answers as a
        // repeat rather than success, as Child in JavaCrashHandlerTest shows.
        BnCrashLib.getInstance().init(app, CrashInitData.getInstance().setAppId("app1").setBis("gnfx")
                .setCh("ch1").setDoMain(url), (code, msg) -> { });
        Thread.setDefaultUncaughtExceptionHandler(before); // its handler would end the test JVM
    }

    @After
    public void tearDown() {
        // stop(0) closes the server at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    /**
     * One record with a parseable time is sent with appid, bis and ch from init, event crasherr
     * and class JAVA_CRASH. Its msg is the whole framed record and its ts is the time in epoch
     * seconds. After success the file is gone, so the next call finds nothing and reports code 0.
     */
    @Test
    public void doErrStackUploadSendsTheStoredRecordAndCutsIt() throws Exception {
        String rec = record("2024-01-02 03:04:05", "java.lang.RuntimeException: boom");
        Files.write(log.toPath(), rec.getBytes(UTF_8));
        BnCrashLib.getInstance().doErrStackUpload("app1", cb);
        await(1);
        SDK3PushlogErr e = sent(0);
        assertEquals(Arrays.asList("app1", "gnfx", "ch1", "crasherr", "JAVA_CRASH", rec, ts("2024-01-02 03:04:05")),
                Arrays.asList(e.getAppid(), e.getBis(), e.getCh(), e.getEvent(), e.getCls(), e.getMsg(), e.getTs()));
        assertFalse(log.exists());
        // No await follows this call: the assertion right after expects the nothing-to-upload
        // answer to be in results already.
        BnCrashLib.getInstance().doErrStackUpload("app1", cb);
        assertEquals(Arrays.asList("1 发送成功", "0 没有需要上传的文件"), results);
    }

    /**
     * Two records are stored and the first request gets 500. Both records are tried, one failure
     * result comes back, and only the failed record A is left in the file, while B, sent on the
     * default reply, is cut out.
     */
    @Test
    public void recordsGoOneByOneAndAFailedOneStaysInTheFile() throws Exception {
        String a = record("2024-01-02 03:04:05", "A"), b = record("2024-01-02 03:04:06", "B");
        Files.write(log.toPath(), (a + b).getBytes(UTF_8));
        // Only the first request gets 500; the second falls back to the default success reply.
        replies.add("500 down");
        BnCrashLib.getInstance().doErrStackUpload("app1", cb);
        await(1);
        assertEquals(Arrays.asList("0 发送失败"), results);
        // Exactly two requests: within this call the failed first record is not resent.
        assertEquals(2, requests.size());
        assertEquals(Arrays.asList(a, b, ts("2024-01-02 03:04:06")), Arrays.asList(sent(0).getMsg(), sent(1).getMsg(), sent(1).getTs()));
        assertEquals(a, new String(Files.readAllBytes(log.toPath()), UTF_8));
    }

    /**
     * A record whose Time line does not parse is still sent, with an empty ts, and the record
     * after it still goes with its own time. The call as a whole reports code 1.
     */
    @Test
    public void aRecordWhoseTimeDoesNotParseGoesWithoutOneAndTheNextStillGoes() throws Exception {
        String a = record("yesterday", "A"), b = record("2024-01-02 03:04:06", "B");
        Files.write(log.toPath(), (a + b).getBytes(UTF_8));
        BnCrashLib.getInstance().doErrStackUpload("app1", cb);
        await(1);
        assertEquals(Arrays.asList("1 发送成功"), results);
        assertEquals(Arrays.asList(a, "", b, ts("2024-01-02 03:04:06")),
                Arrays.asList(sent(0).getMsg(), sent(0).getTs(), sent(1).getMsg(), sent(1).getTs()));
    }

    /**
     * Each overload sends one event. The CrashInitData one takes appid from init, pname from the
     * app package and a non-empty ts. The string one maps its arguments to event, msg, uid, cls
     * and ch in that order. A 500 reply gives code 0 with the reply body as its message.
     */
    @Test
    public void doErrUploadEventSendsOneEventWithEitherOverload() throws Exception {
        CrashInitData data = CrashInitData.getInstance().setEvent("err").setCls("Tag").setUid("u1").setMsg("oops");
        BnCrashLib.getInstance().doErrUploadEvent(app, data, false, cb);
        await(1);
        BnCrashLib.getInstance().doErrUploadEvent("aiaperr", "bad", "u2", "Tag2", "ch2", cb);
        await(2);
        // Queued just before the third call, so only that request gets the 500.
        replies.add("500 down");
        BnCrashLib.getInstance().doErrUploadEvent(app, data, false, cb);
        await(3);
        assertEquals(Arrays.asList("1 发送成功", "1 发送成功", "0 down"), results);
        SDK3PushlogErr e = sent(0), f = sent(1);
        assertEquals(Arrays.asList("app1", "err", "Tag", "u1", "oops", app.getPackageName()),
                Arrays.asList(e.getAppid(), e.getEvent(), e.getCls(), e.getUid(), e.getMsg(), e.getPname()));
        assertEquals(Arrays.asList("app1", "aiaperr", "bad", "u2", "Tag2", "ch2"),
                Arrays.asList(f.getAppid(), f.getEvent(), f.getMsg(), f.getUid(), f.getCls(), f.getCh()));
        assertFalse(e.getTs().isEmpty());
    }

    /**
     * Both overloads keep only the first 2800 of 3000 characters; only the resulting length is
     * asserted.
     */
    @Test
    public void eventMessagesAreCutTo2800Characters() throws Exception {
        String msg = "m".repeat(3000);
        BnCrashLib.getInstance().doErrUploadEvent(app, CrashInitData.getInstance().setMsg(msg), false, cb);
        await(1);
        BnCrashLib.getInstance().doErrUploadEvent("err", msg, "u", "Tag", "ch", cb);
        await(2);
        assertEquals(Arrays.asList(2800, 2800), Arrays.asList(sent(0).getMsg().length(), sent(1).getMsg().length()));
    }

    /**
     * Calls OkHttpClientInstance directly. With retryNum 2, /a gets ret 1, then 500, then ret 0,
     * so three requests end in success with the last body. /b gets ret 1, 2 and 3; retries run out
     * and the third body is still delivered to onSuccess. /c uses the overload without OkHttpInfo
     * and gets a non-JSON body in one request, giving 3 + 3 + 1 = 7 requests.
     */
    @Test
    public void wrongRetIsResentUpToRetryNumAndAnyBodyIsDelivered() throws Exception {
        // Tags each outcome "ok" or "fail", so the assertions tell which path a request ended on;
        // no case here expects onFailure.
        OkHttpInterface.CallBack back = new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, String data) {
                results.add("ok " + data);
            }

            @Override
            public void onFailure(int code, Call call, String message) {
                results.add("fail " + code + " " + message);
            }
        };
        OkHttpInfo info = new OkHttpInfo();
        // The three-reply scripts show what 2 means: the first request plus at most two resends.
        info.setRetryNum(2);
        replies.addAll(Arrays.asList("200 {\"ret\":1}", "500 x", "200 {\"ret\":0}"));
        OkHttpClientInstance.getInstance().get(url + "/a", null, info, back);
        await(1);
        replies.addAll(Arrays.asList("200 {\"ret\":1}", "200 {\"ret\":2}", "200 {\"ret\":3}"));
        OkHttpClientInstance.getInstance().get(url + "/b", null, info, back);
        await(2);
        replies.add("200 fine"); // not JSON: there is no "ret" to check
        OkHttpClientInstance.getInstance().get(url + "/c", null, back);
        await(3);
        assertEquals(Arrays.asList("ok {\"ret\":0}", "ok {\"ret\":3}", "ok fine"), results);
        assertEquals(7, requests.size());
    }

    /**
     * Frames a record as the library stores it: an opening marker line, a Time: line, the trace,
     * and a closing marker line. JavaCrashHandlerTest checks the same framing in a real crash
     * file.
     */
    private static String record(String time, String trace) {
        return "@#$---\nTime:" + time + "\n" + trace + "\n---@#$\n";
    }

    /**
     * The expected ts is the time parsed in the JVM's default zone, in milliseconds
     * integer-divided by 1000, as a decimal string; for example 1704164645000 ms gives
     * "1704164645".
     */
    private static String ts(String time) throws Exception {
        return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000);
    }

    /**
     * getRawQuery returns the query without percent-decoding, so the Base64 text reaches the
     * decoder just as the library sent it; the path check fails with the whole request as its
     * message.
     */
    private SDK3PushlogErr sent(int i) throws Exception {
        String r = requests.get(i);
        assertTrue(r, r.startsWith("/bna1/err?"));
        return SDK3PushlogErr.parseFrom(Base64.getDecoder().decode(r.substring("/bna1/err?".length())));
    }

    /** Results come on the main looper: run its tasks until n results are in (10 s at most). */
    private void await(int n) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10_000;
        while (results.size() < n && System.currentTimeMillis() < end) {
            // An idle looper can mean the result is still on a network thread, so the loop sleeps
            // 10 ms; otherwise it runs the queued tasks, which deliver the callbacks.
            if (main.isIdle()) Thread.sleep(10); else main.idle();
        }
        // Fails, listing the collected results, when fewer than n arrived within 10 s, or when
        // more than n arrived.
        assertEquals(results.toString(), n, results.size());
    }
}
