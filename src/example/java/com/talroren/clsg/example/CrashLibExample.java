package com.talroren.clsg.example;

import android.app.Application;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.google.protobuf.TextFormat;
import com.jaltano.nativecrashcatching.BnCrashLib;
import com.jaltano.nativecrashcatching.capi.CCallback;
import com.jaltano.nativecrashcatching.entity.CrashInitData;
import com.jaltano.nativecrashcatching.protobuf.JaltanoProtoFile.SDK3PushlogErr;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the crash library's caller (as CrashReporter does): init, upload what an earlier crash left,
 * send one error event. A local server on 127.0.0.1 stands in for the crash server and prints what
 * it gets, the Base64 protobuf query decoded to fields.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the library alone, without the platform's YH_Application
public class CrashLibExample {
    private final AtomicInteger done = new AtomicInteger();

    @Test
    public void run() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            SDK3PushlogErr err = SDK3PushlogErr.parseFrom(Base64.getDecoder().decode(ex.getRequestURI().getRawQuery()));
            System.out.println("server got GET " + ex.getRequestURI().getPath() + " "
                    + TextFormat.printer().escapingNonAscii(false).shortDebugString(err));
            byte[] body = "{\"ret\":0}".getBytes(UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        Context app = RuntimeEnvironment.getApplication();

        // What the crash handler of an earlier run left: one framed record per crash.
        File log = new File(Environment.getExternalStorageDirectory(), "crashvendor/crashlog/java_crash/demo-app.log");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), ("@#$---\nTime:2024-05-01 12:00:00\njava.lang.NullPointerException: no player\n"
                + "\tat demo.Game.update(Game.java:42)\n---@#$\n").getBytes(UTF_8));

        CrashInitData data = CrashInitData.getInstance().setAppId("demo-app").setBis("gnfx").setCh("demo")
                .setSdkv("1.0").setDoMain("http://127.0.0.1:" + server.getAddress().getPort());
        BnCrashLib.getInstance().init(app, data, callback("init"));
        BnCrashLib.getInstance().doErrStackUpload("demo-app", callback("doErrStackUpload"));
        await(2);
        System.out.println("crash file still there: " + log.exists());
        data.setEvent("err").setCls("LoginView").setUid("u100").setMsg("login reply was not JSON");
        BnCrashLib.getInstance().doErrUploadEvent(app, data, false, callback("doErrUploadEvent"));
        await(3);
        server.stop(0);
    }

    private CCallback callback(String call) {
        return (code, msg) -> {
            System.out.println(call + " -> " + code + " " + msg);
            done.incrementAndGet();
        };
    }

    /** Upload results arrive on the main looper: run its tasks until n callbacks came (10 s at most). */
    private void await(int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (done.get() < n && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10); else shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
