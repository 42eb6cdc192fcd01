/*
 * Checks BnPermissionManager's static lists under Robolectric: nine permission groups including
 * storage, 23 run-time permissions, and the permissions the test app's manifest requests, all of
 * which must lie inside the run-time list.
 */
package prj.iyinghun.unity.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The permission lists on SDK 35. */
@RunWith(RobolectricTestRunner.class)
public class BnPermissionManagerTest {

    @Test
    public void listsAnswerOnSdk35AndTheManifestIsFilteredToRunTimePermissions() {
        List<String> groups = BnPermissionManager.getAllGroup();
        assertEquals(9, groups.size());
        assertTrue(groups.contains(Manifest.permission_group.STORAGE));

        List<String> run = BnPermissionManager.getRunPermissions();
        assertEquals(23, run.size());
        assertTrue(run.contains("android.permission.READ_CELL_BROADCASTS"));
        assertEquals(23, BnPermissionManager.getRunPermissions().size()); // filled once, not again

        // The three permissions must be declared in the test app's manifest for this list to hold
        // them.
        List<String> requested = BnPermissionManager.getAllPermissions(RuntimeEnvironment.getApplication());
        assertTrue(requested.containsAll(Arrays.asList(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        // Holds only if every requested permission outside the run-time list has been filtered
        // away.
        assertTrue(run.containsAll(requested));
    }
}
