package prj.iyinghun.platform.sdk.test;

import prj.iyinghun.platform.sdk.manager.ChannelAPI;

/**
 * The test channel of the mother package, used when no channel plug-in (manager.Instantializer) is
 * packed in.
 */
public class TestInstantializer {

    public static ChannelAPI instantialize() {
        // TODO(core): a ChannelAPI whose three getters are set; init answers 64; login through TEST_REG / TEST_LOGIN
        return null;
    }
}
