/*
 * Routes a target name to SdCardStore reads and writes, and "startGameTime" is the only name it
 * recognizes. getSdCardData returns null and saveSdCardData does nothing for any other target.
 */
package prj.iyinghun.platform.sdk.data;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Log;

public final class SdCardDataDispatcher {
	private static final SdCardDataDispatcher instance = new SdCardDataDispatcher();

	private static SdCardDataDispatcher getInstance() {
		return instance;
	}

	/**
	 * Switching on a null target throws NullPointerException.
	 */
	private static JSONObject getSdCardData(String target) {
		Log.d("[SD Card] : getSdCardData Type : " + target);
		JSONObject data = null;
		switch (target) {
			case "startGameTime":
				data = SdCardStore.getInstance().readData("startGameTime");
				break;
		}
		return data;
	}

	private static void saveSdCardData(String target, JSONObject dataJson) {
		Log.d("[SD Card] : savaSdCardData Type : " + target);
		switch (target) {
			case "startGameTime":
				SdCardStore.getInstance().saveData("startGameTime", dataJson);
				break;
		}
	}
 }
