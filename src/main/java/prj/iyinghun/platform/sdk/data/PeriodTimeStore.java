/*
 * Stores integer values by type in a JSON file on external storage, grouped under the current app
 * ID from ChannelManager. The file is named by the MD5 of "periodTime". Its top-level keys are app
 * IDs, and each value is JSON text holding the type-to-value pairs. getPeriodTime reads through
 * readPeriodData, and savePeriodTime reads, changes and rewrites the whole file.
 */
package prj.iyinghun.platform.sdk.data;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Cryptography;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.manager.ChannelManager;

public final class PeriodTimeStore {
	private static final PeriodTimeStore instance = new PeriodTimeStore();
	private static String periodTimeKey = "periodTime";

	public static PeriodTimeStore getInstance() {
		return instance;
	}

	/**
	 * Returns "0" when the file or this app ID is missing. If the app entry exists but lacks the
	 * type, optString gives "" rather than "0". A saved int such as 30 comes back as the text
	 * "30".
	 */
	public final String getPeriodTime(String type) {
		String appId = ChannelManager.getInstance().getAppID();
		try {
			JSONObject storedInfo = readPeriodData();
			if (storedInfo != null && storedInfo.has(appId)) {
				JSONObject periodData = new JSONObject(storedInfo.optString(appId, ""));
				String storedPeriodTime = periodData.optString(type);
				Log.d("[SD Card] : SD Card Data , periodTime : " + storedPeriodTime);
				return storedPeriodTime;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("[SD Card] : SD Card periodTime , AppID Does Not Exist");
		return "0";
	}

	/**
	 * Returns null when the file is missing or unparsable.
	 */
	public static JSONObject readPeriodData() {
		try {
			Log.d("[SD Card] : start Get periodTime Data");
			StringBuilder jsonString = new StringBuilder();
			String path = Environment.getExternalStorageDirectory() + "/examplesdk/data";
			File file = new File(path + "/" + Cryptography.md5(periodTimeKey));
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line;
			while ((line = reader.readLine()) != null) {
				jsonString.append(line);
			}
			reader.close();
			Log.d("[SD Card] : get " +periodTimeKey + " Data Success");
			return new JSONObject(jsonString.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("[SD Card] : get SD Card : " + periodTimeKey + " File Fail , Data Exception");
		}
		return null;
	}

	/**
	 * Changes only this app's entry and rewrites the whole object, so other app IDs are kept.
	 * Writing needs mounted external storage.
	 */
	public final void savePeriodTime(String type, int value) {
		try {
			Log.d("[SD Card] : start Sava periodTime Data");
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				JSONObject storedInfo = readPeriodData();
				if (storedInfo == null) {
					storedInfo = new JSONObject();
				}
				JSONObject periodData = new JSONObject();
				if (storedInfo.has(ChannelManager.getInstance().getAppID())) {
					periodData = new JSONObject(storedInfo.optString(ChannelManager.getInstance().getAppID()));
				}
				periodData.put(type, value);
				
				// Stored as a string, which matches the re-parse in getPeriodTime.
				storedInfo.put(ChannelManager.getInstance().getAppID(), periodData.toString());
				
				String path = Environment.getExternalStorageDirectory() + "/examplesdk/data";
				File file = new File(path);
				if (!file.exists()) {
					file.mkdirs();
				}
				try (FileWriter fileWriter = new FileWriter(file + "/" + Cryptography.md5(periodTimeKey))) {
					fileWriter.flush();
					fileWriter.write(storedInfo.toString());
				}
				Log.d("[SD Card] : periodTime Data Sava SD Card Success");
			} else {
				Log.d("[SD Card] : No Permission Read SD Card , periodTime Sava Data Fail");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("[SD Card] : Sava SD Card Fail , periodTime Data Exception");
		}
	}
}
