/*
 * Runs Child as its own JUnit run in a fresh JVM with the same class path, handing it a temp
 * folder as external storage through the crash.ext property. Child inits the library three times,
 * checks the answers for a missing appId, a first success and a repeat, then throws from a thread
 * and sleeps. The parent waits up to three minutes, expects exit code 1, and checks that app1.log
 * holds one framed record whose trace was cut.
 */
package com.jaltano.nativecrashcatching;

import android.app.Application;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.jaltano.nativecrashcatching.capi.CCallback;
import com.jaltano.nativecrashcatching.entity.CrashInitData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Init and the uncaught-exception handler. The handler ends the process, and init state is per
 * process, so both run in a child JVM (Child below); this test checks its exit code and crash file.
 */
public class JavaCrashHandlerTest {

    @Test
    public void initInstallsHandlerThatWritesOneCappedFramedRecordAndExits() throws Exception {
        Path ext = Files.createTempDirectory("ext");
        List<String> cmd = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Dcrash.ext=" + ext));
        // These two properties are passed on only when set, so the child's Robolectric setup
        // matches the parent's.
        for (String p : new String[] {"robolectric.usePreinstrumentedJars", "maven.repo.local"}) {
            if (System.getProperty(p) != null) cmd.add("-D" + p + "=" + System.getProperty(p));
        }
        cmd.addAll(Arrays.asList("org.junit.runner.JUnitCore", Child.class.getName()));
        Path out = ext.resolve("out.txt");
        // The child's output and errors both go to out.txt, which becomes the message of the
        // assertions below.
        Process child = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out.toFile()).start();
        assertTrue("child still running", child.waitFor(3, TimeUnit.MINUTES));
        String output = new String(Files.readAllBytes(out), UTF_8);
        Path log = ext.resolve("crashvendor/crashlog/java_crash/app1.log");
        assertTrue(output, Files.exists(log));
        assertEquals(output, 1, child.exitValue());
        String text = new String(Files.readAllBytes(log), UTF_8);
        // The whole file must be exactly one record: marker, a Time line in yyyy-MM-dd HH:mm:ss,
        // the exception line of x's, then the closing marker; each $ is escaped because in a regex
        // it is an anchor.
        assertTrue(text, text.matches("@#\\$---\nTime:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\n"
                + "java\\.lang\\.IllegalStateException: x+\n---@#\\$\n"));
        // Capped at 2800 characters plus the trace's last one, then the closing marker.
        assertEquals(2801 + "---@#$\n".length(), text.length());
    }

    /** Run only by the test above, in its own JVM (surefire skips nested classes). */
    @RunWith(RobolectricTestRunner.class)
    @Config(application = Application.class) // the library alone, without the platform's YH_Application
    public static class Child {
        /**
         * The first init has no appId and fails. The second sets appId on the same data object and
         * succeeds. The third is refused as a repeat even though its data is valid, and the
         * answers are checked in that order.
         */
        @Test
        public void initThenCrashOnAThread() throws Exception {
            ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("crash.ext")));
            // Marks the folder as mounted external storage, since the crash file is written there.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            List<String> got = new ArrayList<>();
            CCallback cb = (code, msg) -> got.add(code + " " + msg);
            CrashInitData data = CrashInitData.getInstance().setBis("gnfx").setDoMain("http://127.0.0.1");
            BnCrashLib.getInstance().init(RuntimeEnvironment.getApplication(), data, cb);
            BnCrashLib.getInstance().init(RuntimeEnvironment.getApplication(), data.setAppId("app1"), cb);
            BnCrashLib.getInstance().init(RuntimeEnvironment.getApplication(), data, cb);
            assertEquals(Arrays.asList("0 初始化失败:appId is Empty", "1 初始化成功", "0 请勿重复初始化"), got);
            // The throw reaches the default uncaught-exception handler that init installed; 3000
            // x's go past the 2800-character cap.
            new Thread(() -> {
                throw new IllegalStateException("x".repeat(3000));
            }).start();
            // Keeps the test alive so the handler can end the JVM first; if it never does, the
            // parent's checks on the log and the exit code decide the outcome.
            Thread.sleep(30_000);
        }
    }
}
