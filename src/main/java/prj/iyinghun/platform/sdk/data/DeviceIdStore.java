/*
 * Supplies a device identifier that lasts across calls. It prefers an ID saved in a JSON file on
 * external storage, then one derived from telephony and Android ID values, then a random UUID.
 * Each newly obtained ID is written back through saveToSdCard, so later calls read it first. The
 * file is a JSON object whose entries are themselves JSON text: on MIUI the entry key is the app
 * signature MD5 from ApkInfo, elsewhere it is "default". Each entry holds keyed fields such as
 * device_id. The read, save and delete paths all share the same file, named by the MD5 of
 * "deviceInfo" under the examplesdk/data folder.
 */
package prj.iyinghun.platform.sdk.data;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.AndroidOSInfo;
import prj.iyinghun.platform.sdk.common.ApkInfo;
import prj.iyinghun.platform.sdk.common.Cryptography;
import prj.iyinghun.platform.sdk.common.Log;

public final class DeviceIdStore {
	/**
	 * The singleton is created eagerly; the class holds no instance state, so the instance only
	 * routes calls.
	 */
	private static final DeviceIdStore instance = new DeviceIdStore();
	private static String deviceIdKey = "device_id";
	private static String deviceInfoKey = "deviceInfo";
	private static String defaultKey = "default";
	
	public static DeviceIdStore getInstance() {
		return instance;
	}

	/**
	 * Never returns empty: if the stored and derived paths leave deviceId empty, whether by
	 * finding nothing or by throwing into the catch below, the random branch fills it.
	 */
	public final String getDeviceId(Context context) {
		String deviceId = "";
		try {
			// SDCard
			deviceId = readDeviceIdFromSdCard(context);
			if (TextUtils.isEmpty(deviceId)) {
				// 系统获取
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					String tmDevice, tmSerial, androidId;
					// A missing part reads as "", so the empty check below drops the derived ID.
					tmDevice = Objects.toString(tm.getDeviceId(), "");
					tmSerial = Objects.toString(tm.getSimSerialNumber(), "");
					androidId = Objects.toString(android.provider.Settings.Secure.getString(context.getContentResolver(),
							android.provider.Settings.Secure.ANDROID_ID), "");
					// The high 64 bits are the Android ID hash; the low word combines the device
					// ID hash shifted left by 32 with the SIM serial hash.
					deviceId = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode())
							.toString();
					if (TextUtils.isEmpty(tmDevice) || TextUtils.isEmpty(tmSerial) || TextUtils.isEmpty(androidId)) {
						deviceId = "";
					}

					// Only a freshly derived ID is saved here; an ID already read from the file is
					// not rewritten.
					if (!TextUtils.isEmpty(deviceId)) {
						Log.d("[SD Card] getSystem DeviceID Success , DeviceID : " + deviceId);
						saveToSdCard(context, deviceIdKey, deviceId);
					}
				}
			}

		} catch (Exception e) {
		}

		// 随机生成
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = UUID.randomUUID().toString();
			Log.d("[SD Card] Random DeviceID Success , DeviceID : " + deviceId);
			saveToSdCard(context, deviceIdKey, deviceId);
		}

		return deviceId;
	}

	/**
	 * Picks the signature-keyed entry on MIUI, otherwise the "default" entry. When the matching
	 * entry is absent it returns "", so getDeviceId moves on to deriving an ID. Entry values are
	 * stored as strings, hence the second JSONObject parse.
	 */
	private String readDeviceIdFromSdCard(Context context) {
		String deviceId = "";
		try {
			JSONObject sdCard = readSdCardJson(deviceIdKey);
			if (sdCard != null) {
				if (AndroidOSInfo.isMIUI() && sdCard.has(ApkInfo.getSignMd5Str(context))) {
					Log.d("[SD Card] : isMIUI = tue , md5 : " + ApkInfo.getSignMd5Str(context));
					JSONObject deviceData = new JSONObject(sdCard.optString(ApkInfo.getSignMd5Str(context), ""));
					deviceId = deviceData.optString(deviceIdKey);
				} else if(!AndroidOSInfo.isMIUI() && sdCard.has(defaultKey)){
					JSONObject deviceData = new JSONObject(sdCard.optString(defaultKey, ""));
					deviceId = deviceData.optString(deviceIdKey);
				}
				Log.d("[SD Card] : SD Card Data , " + deviceIdKey + " : " + deviceId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceId;
	}
	
	/**
	 * The key only appears in the log text; the file path is fixed. Returns null when the file is
	 * missing or unparsable. Lines are joined without newlines, which JSON parsing tolerates.
	 */
	private static JSONObject readSdCardJson(String key) {
		try {
			StringBuilder jsonString = new StringBuilder();
			String path = Environment.getExternalStorageDirectory() + "/examplesdk/data";
			File file = new File(path + "/" + Cryptography.md5(deviceInfoKey));
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line;
			while ((line = reader.readLine()) != null) {
				jsonString.append(line);
			}
			reader.close();
			Log.d("[SD Card] : get " +key + " Data Success");
			return new JSONObject(jsonString.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("[SD Card] : get SD Card : " + key + " File Fail , Data Exception");
		}
		return null;
	}
	
	private void deleteFromSdCard(Activity activity, String key) {
		try {
			Log.d("[SD Card] : start Del " + key + " Data");
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				JSONObject sdCard = readSdCardJson(key);
				if (sdCard != null) {
					// When the "default" entry is absent, parsing "" throws and the whole delete
					// ends in the catch, on MIUI as well, because this line runs first.
					JSONObject deviceData = new JSONObject(sdCard.optString(defaultKey));
					if (AndroidOSInfo.isMIUI() && sdCard.has(ApkInfo.getSignMd5Str(activity))) {
						Log.d("[SD Card] : isMIUI = tue , md5 : " + ApkInfo.getSignMd5Str(activity));
						deviceData = new JSONObject(sdCard.optString(ApkInfo.getSignMd5Str(activity)));
					}

					if (deviceData.has(key)){
						Log.d("[SD Card] : Del " + key + " Success");
						deviceData.remove(key);
					}

					if(AndroidOSInfo.isMIUI()){
						// The entry is put back as a JSONObject rather than a string; readers
						// still parse it, because optString returns its JSON text.
						sdCard.put(ApkInfo.getSignMd5Str(activity), deviceData);
					}else {
						sdCard.put(defaultKey,deviceData);
					}

					String path = Environment.getExternalStorageDirectory() + "/examplesdk/data";
					File file = new File(path);
					if (!file.exists()) {
						file.mkdirs();
					}
					// Rewrites the whole file with the complete object, replacing its previous
					// content.
					try (FileWriter fileWriter = new FileWriter(file + "/" + Cryptography.md5(deviceInfoKey))) {
						fileWriter.flush();
						fileWriter.write(sdCard.toString());
					}
					Log.d("[SD Card] : " + key + " Data Del SD Card Success");
				} else {
					Log.d("[SD Card] : " + key + " Data Del Fail , Data Does Not Exist");
				}
			} else {
				Log.d("[SD Card] : No Permission Read SD Card , " + key + " Del Data Fail");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("[SD Card] : Del SD Card Data Fail , " + key + " Data Exception");
		}
	}

    /**
     * Does a read-modify-write: it loads the whole file, changes only this key inside this
     * platform's entry, and rewrites everything, so entries for other signatures survive. An
     * unreadable file starts a fresh object, and the write needs mounted external storage.
     */
    private void saveToSdCard(Context context, String key, Object value) {
        try {
        	JSONObject deviceData = new JSONObject();
			Log.d("[SD Card] : start Sava " +key + " Data");
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				JSONObject sdCard = readSdCardJson(key);
                if (sdCard == null) {
					sdCard = new JSONObject();
				}else {
					if (AndroidOSInfo.isMIUI() && sdCard.has(ApkInfo.getSignMd5Str(context))) {
						Log.d("[SD Card] : isMIUI = tue , md5 : " + ApkInfo.getSignMd5Str(context));
						deviceData = new JSONObject(sdCard.optString(ApkInfo.getSignMd5Str(context)));
					}else if(!AndroidOSInfo.isMIUI() && sdCard.has(defaultKey)) {
						deviceData = new JSONObject(sdCard.optString(defaultKey));
					}
				}

                // Overwrites any earlier value under the same key.
                deviceData.put(key,value);

				if(AndroidOSInfo.isMIUI()){
					sdCard.put(ApkInfo.getSignMd5Str(context), deviceData.toString());
				}else {
					sdCard.put(defaultKey,deviceData.toString());
				}
				
				String path = Environment.getExternalStorageDirectory() + "/examplesdk/data";
				File file = new File(path);
				if (!file.exists()) {
					file.mkdirs();
				}
				try (FileWriter fileWriter = new FileWriter(file + "/" + Cryptography.md5(deviceInfoKey))) {
					fileWriter.flush();
					fileWriter.write(sdCard.toString());
				}
				Log.d("[SD Card] : " + key + " Data Sava SD Card Success");
            } else {
				Log.d("[SD Card] : No Permission Read SD Card , " + key + " Sava Data Fail");
            }
        } catch (Exception e) {
        	e.printStackTrace();
			Log.d("[SD Card] : Sava SD Card Fail , " + key + " Data Exception");
        }
    }
}
