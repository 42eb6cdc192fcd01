/*
 * Checks rules that the core SDK jobs rely on: reading login replies, retrying a failed channel
 * init, deciding when platform requests are made, building the JH channel name, the pay sign,
 * version comparison, and permission checks and requests. setUp builds a plain activity and
 * initialises ChannelManager with it. Several tests change shared singletons through reflection,
 * namely ChannelManager's sdkConfig string and SdkInfo's config object. Some tests set values back
 * at the end because those singletons persist from one test to the next.
 */
package prj.iyinghun.platform.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import prj.iyinghun.platform.sdk.LocalServerApp;
import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.SdkInfo;
import prj.iyinghun.platform.sdk.iapi.ICallback;

/** The rules the core jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class CoreRulesTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelManager.getInstance().init(activity);
    }

    @Test
    public void loginReply_takesThreeShapes_andNeedsUserTokenAndChannelUid() throws Exception {
        YH_Common.getInstance().setInitStatus(true);
        // Code 7 for a good reply, whether the fields sit under data or at the top level, and the
        // uid is kept. Code 8 for five kinds of reply: a ret/content shape with no user, a bare
        // ret, a missing sdkData.channelUid, an empty accessToken, a uid field in place of userId,
        // and text that is not JSON.
        assertEquals(7, answer("{\"data\":{\"userId\":\"a\",\"accessToken\":\"t\",\"sdkData\":{\"channelUid\":\"c\"}}}"));
        assertEquals("a", UserInfo.getInstance().getUid());
        assertEquals(7, answer("{\"userId\":\"b\",\"accessToken\":\"t\",\"sdkData\":{\"channelUid\":\"c\"}}"));
        assertEquals("b", UserInfo.getInstance().getUid());
        assertEquals(8, answer("{\"ret\":\"x\",\"content\":{}}"));
        assertEquals(8, answer("{\"ret\":0}"));
        assertEquals(8, answer("{\"userId\":\"c\",\"accessToken\":\"t\"}"));
        assertEquals(8, answer("{\"userId\":\"c\",\"accessToken\":\"\",\"sdkData\":{\"channelUid\":\"c\"}}"));
        assertEquals(8, answer("{\"uid\":\"c\"}"));
        assertEquals(8, answer("not json"));
        // An empty reply gives the game no code at all, and none of the failures replaces the uid
        // kept from the last good reply.
        assertEquals(-1, answer(""));
        assertEquals("b", UserInfo.getInstance().getUid());
    }

    @Test
    public void init_afterAChannelInitFailure_runsTheChannelInitAgain() throws Exception {
        // An empty PERMISSION array means no permission is listed as required.
        sdkConfig().put("PERMISSION", new JSONArray());
        YH_Common.getInstance().setInitStatus(false);
        List<Integer> channelInits = new ArrayList<>();
        // A channel whose init answers 65 the first time and 64 afterwards; the instance
        // initializer also sets the inherited iAppStatus to this channel.
        YH_Common.channelApi = new ChannelAPI() {
            {
                iAppStatus = this;
            }

            @Override
            public void init(Activity a, int orientation, boolean isDebug, String extra, ICallback callback) {
                channelInits.add(1);
                callback.onFinished(channelInits.size() == 1 ? 65 : 64, null);
            }
        };
        List<Integer> codes = new ArrayList<>();
        // n is copied because the lambda needs an effectively final value; each round waits for
        // its own answer before the next init.
        for (int i = 1; i <= 2; i++) {
            int n = i;
            YH_Common.getInstance().init(activity, 1, true, "", (code, data) -> codes.add(code));
            ReportSession.until(() -> codes.size() == n);
        }
        // The second init must reach the channel again, which gives 64, rather than reusing the
        // first failure.
        assertEquals(Arrays.asList(65, 64), codes);
        assertEquals(2, channelInits.size());
    }

    /** The first code the game gets for a login reply, -1 for none. */
    private static int answer(String loginRsp) {
        // Collects every code the game receives; only the first one counts, and -1 stands for no
        // callback.
        List<Integer> codes = new ArrayList<>();
        YH_Common.getInstance().onLoginRsp(loginRsp, (code, data) -> codes.add(code));
        return codes.isEmpty() ? -1 : codes.get(0);
    }

    @Test
    public void isRequestYh_fxGameAlways_elsePureOrSwitchedChannelTurnsItOff() throws Exception {
        ChannelManager cm = ChannelManager.getInstance();
        // sdkConfig is a private JSON string; setting it directly changes what isRequestYh reads.
        Field sdkConfig = ChannelManager.class.getDeclaredField("sdkConfig");
        sdkConfig.setAccessible(true);
        // Trace: IS_FX_GAME true gives true even with IS_PURE_BN. With FX false, pure gives false,
        // and with neither flag the answer is true. Switching the channel then gives false and
        // makes the channel id "2". An empty config gives true again even while switched.
        sdkConfig.set(cm, "{\"IS_FX_GAME\":\"true\",\"IS_PURE_BN\":\"true\"}");
        assertTrue(cm.isRequestYh());
        sdkConfig.set(cm, "{\"IS_FX_GAME\":\"false\",\"IS_PURE_BN\":\"true\"}");
        assertFalse(cm.isRequestYh());
        sdkConfig.set(cm, "{\"IS_FX_GAME\":\"false\"}");
        assertTrue(cm.isRequestYh());
        cm.setSwitchChannel(true);
        assertFalse(cm.isRequestYh());
        assertEquals("2", cm.getChannelID());
        sdkConfig.set(cm, "{}");
        assertTrue(cm.isRequestYh());
        // Switched back so the switch does not carry into other tests.
        cm.setSwitchChannel(false);
    }

    @Test
    public void jhChannel_getsTheGdtPrefixOnlyForOldChannel17WithGdtOn() throws Exception {
        ChannelManager cm = ChannelManager.getInstance();
        // The default is yh, and old channel 17 alone is not enough: IS_GDT_SDK must also be on
        // for gdt_yh. getJHChannelGdt further needs setIsOpenGdtBuy(1), and any other old channel
        // gives yh for both.
        assertEquals("yh", cm.getJHChannel());
        cm.setOldChannelID("17");
        assertEquals("yh", cm.getJHChannel());
        sdkConfig().put("IS_GDT_SDK", true);
        assertEquals("gdt_yh", cm.getJHChannel());
        assertEquals("yh", cm.getJHChannelGdt());
        cm.setIsOpenGdtBuy(1);
        assertEquals("gdt_yh", cm.getJHChannelGdt());
        cm.setOldChannelID("2");
        assertEquals("yh", cm.getJHChannel());
        assertEquals("yh", cm.getJHChannelGdt());
        // Set back to false because the config object is shared with the other tests.
        sdkConfig().put("IS_GDT_SDK", false);
    }

    @Test
    public void sign_isMd5OfSortedPairsAndPaySign_andVersionsCompareBySegment() {
        // Inserting b before a checks that keys are sorted before joining, and the Integer 2 shows
        // that non-string values are written as text.
        HashMap<String, Object> params = new HashMap<>();
        params.put("b", 2);
        params.put("a", "1");
        assertEquals("3fe8309322bf3723e37804ae52283fb6", MyCommon.getSign(params)); // md5("a=1b=2pay-sign-key")
        params.put("c", null);
        assertEquals("6ef079ac98fa20dcf6ba2298d72b124f", MyCommon.getSign(params)); // md5("a=1b=2c=nullpay-sign-key")

        // Segments compare as numbers, not as text: 1.10 > 1.9 and 2.0 < 10.0. A missing segment
        // counts as 0, so 1.2 equals 1.2.0 but is less than 1.2.1 and 1.2.0.1.
        assertEquals(0, MyCommon.compareVersion("1.2", "1.2"));
        assertEquals(1, MyCommon.compareVersion("1.10", "1.9"));
        assertEquals(-1, MyCommon.compareVersion("2.0", "10.0"));
        assertEquals(0, MyCommon.compareVersion("1.2", "1.2.0"));
        assertEquals(-1, MyCommon.compareVersion("1.2", "1.2.1"));
        assertEquals(1, MyCommon.compareVersion("1.2.0.1", "1.2"));
        // A segment that is not a number surfaces as NumberFormatException rather than a result.
        try {
            MyCommon.compareVersion("1.a", "1.2");
            throw new AssertionError("a segment that is not a number must throw");
        } catch (NumberFormatException expected) {
            // as documented
        }
    }

    @Test
    public void permissions_requiredMustAllBeGranted_andTheRequestJoinsGameAndSdkLists() throws Exception {
        // CAMERA is listed as required, so hasMustPermission is false until CAMERA is granted. It
        // is also false when PERMISSION is not a JSON array.
        sdkConfig().put("PERMISSION", new JSONArray().put(Manifest.permission.CAMERA));
        assertFalse(MyCommon.hasMustPermission(activity));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(MyCommon.hasMustPermission(activity));
        sdkConfig().put("PERMISSION", "not json");
        assertFalse(MyCommon.hasMustPermission(activity));

        // onRunPermission appends the SDK's extra READ_PHONE_STATE to the game's own list in
        // place, and requests only what is not yet granted. CAMERA was granted above, so only
        // RECORD_AUDIO and READ_PHONE_STATE are asked for.
        sdkConfig().put("PERMISSION", new JSONArray().put(Manifest.permission.CAMERA).put(Manifest.permission.READ_PHONE_STATE));
        List<String> game = new ArrayList<>(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA));
        List<Integer> codes = new ArrayList<>();
        PermissionManager.getInstance().onRunPermission(activity, game, (code, data) -> codes.add(code));
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE), game);
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // The game gets no answer until the system result arrives; both results are 0, Android's
        // PERMISSION_GRANTED, and then the game gets 66.
        assertTrue(codes.isEmpty());
        PermissionManager.getInstance().onRequestPermissionsResult(activity, 1,
                new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE}, new int[]{0, 0});
        assertEquals(Arrays.asList(66), codes);
    }

    private static JSONObject sdkConfig() throws Exception {
        // The getGameID call comes before the field is read. The object returned is the field's
        // own JSONObject, so puts on it change what SdkInfo holds.
        SdkInfo.getInstance().getGameID(RuntimeEnvironment.getApplication());
        Field f = SdkInfo.class.getDeclaredField("config");
        f.setAccessible(true);
        return (JSONObject) f.get(SdkInfo.getInstance());
    }
}
