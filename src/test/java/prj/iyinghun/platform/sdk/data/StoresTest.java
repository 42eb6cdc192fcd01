/*
 * Checks that SdCardStore, PeriodTimeStore and DeviceIdStore each keep one JSON file on external
 * storage. The file is named by the MD5 of a key name, and each top-level entry holds one owner's
 * values as a JSON string. Each test seeds the file with another owner's entry, uses the store,
 * then reads the file back to see that entry unchanged beside the store's own. The helpers build
 * the path the same way the tests expect the stores to, and read and write it as UTF-8.
 */
package prj.iyinghun.platform.sdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import prj.iyinghun.platform.sdk.LocalServerApp;
import prj.iyinghun.platform.sdk.common.Cryptography;

/** The external-storage stores change only their own entry and keep every other app's or key's. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class StoresTest {

    /**
     * The path is storage root + folder + "/" + md5(name); the folder is appended with no
     * separator, so it must begin with "/".
     */
    private static File file(String folder, String name) {
        return new File(Environment.getExternalStorageDirectory() + folder + "/" + Cryptography.md5(name));
    }

    private static void write(File file, String text) throws Exception {
        // Creates missing folders so the file can be written on a fresh storage root.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject read(File file) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Before
    public void mounted() {
        // Set before each test because every store here reads and writes external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void sdCardStoreAddsItsKeysToThisAppsEntry() throws Exception {
        File file = file("/examplevendor/data", "startGameTime");
        // The "other" entry is a JSON string nested inside the JSON object; after the store
        // writes, it must still read {"gdtBuyNum":5}.
        write(file, "{\"other\":\"{\\\"gdtBuyNum\\\":5}\"}");
        SdCardStore store = SdCardStore.getInstance();
        String started = store.getStartGameTime();
        store.saveData("gdtBuyNum", 2);
        // gdtBuyNum reads back as 2, and the start time stays the one read first.
        assertEquals("2 " + started, store.getGdtBuyNum() + " " + store.getStartGameTime());
        JSONObject all = read(file);
        assertEquals("{\"gdtBuyNum\":5}", all.getString("other"));
        // This app's own values sit under the key 100101, as a nested JSON string.
        assertEquals(started, new JSONObject(all.getString("100101")).getString("startGameTime"));
    }

    @Test
    public void periodTimeStoreKeepsEachUsersTime() throws Exception {
        PeriodTimeStore store = PeriodTimeStore.getInstance();
        // Before any file is written, an unknown user reads "0"; after the saves below, u3 reads
        // as the empty string.
        assertEquals("0", store.getPeriodTime("u1"));
        write(file("/examplesdk/data", "periodTime"), "{\"other\":\"{\\\"u1\\\":9}\"}");
        store.savePeriodTime("u1", 5);
        store.savePeriodTime("u2", 7);
        assertEquals("5 7 ", store.getPeriodTime("u1") + " " + store.getPeriodTime("u2") + " " + store.getPeriodTime("u3"));
        // readPeriodData returns the whole file, so another owner's entry can be checked directly.
        assertEquals("{\"u1\":9}", PeriodTimeStore.readPeriodData().getString("other"));
    }

    @Test
    public void deviceIdIsMadeOnceAndKeptBesideTheOtherValues() throws Exception {
        File file = file("/examplesdk/data", "deviceInfo");
        write(file, "{\"default\":\"{\\\"x\\\":\\\"1\\\"}\",\"other\":\"{\\\"device_id\\\":\\\"d0\\\"}\"}");
        // The d0 stored under "other" is not taken; a new, non-empty id is made, and the second
        // call returns that same id.
        String id = DeviceIdStore.getInstance().getDeviceId(RuntimeEnvironment.getApplication());
        assertTrue(id.length() > 0 && !id.equals("d0"));
        assertEquals(id, DeviceIdStore.getInstance().getDeviceId(RuntimeEnvironment.getApplication()));
        JSONObject all = read(file);
        JSONObject own = new JSONObject(all.getString("default"));
        // The new id joins the existing x in the "default" entry rather than replacing it.
        assertEquals("1 " + id, own.getString("x") + " " + own.getString("device_id"));
        assertEquals("{\"device_id\":\"d0\"}", all.getString("other"));
    }
}
