/*
 * Keeps small stored flags and counters that decide whether Gdt uploads may happen, and reads a
 * JSON config from assets. getActivationInfo is a one-time flag in the "gdtSignUpInfo"
 * preferences. savaGdtBuyNum and isArrivalsBuyNum share a count that SdCardStore holds under
 * "gdtBuyNum". savaGdtInfo and isUploadBuyInfo share a second count in the "gdtBuyInfo"
 * preferences. getConfig chains getJson and getJsonDataValue, and storage or parsing failures are
 * caught inside the methods and end as false, an empty string or an unchanged count.
 */
package prj.iyinghun.platform.sdk.advert.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.data.SdCardStore;

public class GdtManager {
	/** 是否激活 */
	public static final String IS_UPLOAD_SIGN_UP = "isUploadSignUp";
	public static final String IS_UPLOAD_SECOND_DAY = "isUploadSecondDay";
	/**
	 * Created eagerly; the stored data lives in preferences and SdCardStore rather than in fields,
	 * so separate instances see the same values.
	 */
	private static final GdtManager instance = new GdtManager();

	/** 限制上传购买次数 */
	private final int limitBuyNum = 1;

	public GdtManager() {

	}

	public static GdtManager getInstance() {
		return instance;
	}

	public class Type {
		public static final String IS_LIMIT_GDT_BUY_NUM = "IS_LIMIT_GDT_BUY_NUM";

		public static final String IS_LIMIT_REG_UPLOAD_BUY = "IS_LIMIT_REG_UPLOAD_BUY";

	}

	public int getLimitBuyNum() {
		return limitBuyNum;
	}

	/**
	 * 获取广点通 是否激活
	 */
	public boolean getActivationInfo(Activity activity, String key) {
		// Returns the flag as it was before this call and then sets it to true, so the first call
		// for a key returns false and every later call returns true. apply writes in the
		// background, and any exception gives false.
		boolean flag = false;
		try {
			SharedPreferences sp = activity.getSharedPreferences("gdtSignUpInfo", Activity.MODE_PRIVATE);
			flag = sp.getBoolean(key, false);
			Log.i("[GdtLogSDK] getActivationInfo , " + key + " : " + flag);
			if (!flag) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean(key, true);
				editor.apply();
			}
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	/**
	 * 次数达到购买限制
	 */
	public boolean isArrivalsBuyNum(int limitNum) {
		try {
			// True once the stored count reaches limitNum. For example, with limitNum 1, a count
			// of 0 gives false and a count of 1 gives true; a failed read gives false.
			int num = SdCardStore.getInstance().getGdtBuyNum();
			if (num >= limitNum) {
				Log.i("[GdtLogSDK] buy No Request, Limit Num > " + limitNum + " , Current Buy Num : " + num);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 保存广点通 购买次数 增加一次
	 */
	public void savaGdtBuyNum() {
		try {
			// Read-then-write increment of the count that isArrivalsBuyNum checks; if the read
			// throws, nothing is saved.
			int num = SdCardStore.getInstance().getGdtBuyNum();
			SdCardStore.getInstance().saveData("gdtBuyNum", num + 1);
			Log.i("[GdtLogSDK] buy sava buyNum : " + (num + 1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存广点通 购买次数 本地存储 再上一种基础上面 增加一层机制 购买次数
	 */
	public void savaGdtInfo(Context context) {
		try {
			// A second counter, kept in preferences apart from the SdCardStore count;
			// isUploadBuyInfo reads the same file and key.
			SharedPreferences sp = context.getSharedPreferences("gdtBuyInfo", Activity.MODE_PRIVATE);
			int buyNum = sp.getInt("buyNum", 0);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("buyNum", buyNum + 1);
			editor.apply();
			Log.i("[GdtLogSDK] buy sava Num : " + (buyNum + 1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 本地购买次数少于2次时可上传
	 */
	public boolean isUploadBuyInfo(Context context) {
		int num = 0;
		try {
			SharedPreferences sp = context.getSharedPreferences("gdtBuyInfo", Activity.MODE_PRIVATE);
			num = sp.getInt("buyNum", 0);
			// Counts 0 and 1 pass, so after two savaGdtInfo calls this returns false; a failed
			// read also ends in the log line and false.
			if (num < 2) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("[GdtLogSDK] buy Fail, Num > 2 , Num : " + num);
		return false;
	}

	/**
	 * 获取上传广点通 配置
	 */
	public String getConfig(Context context, String configStr) {
		// Rereads and reparses the asset on every call. A missing file gives "" from getJson,
		// which then makes getJsonDataValue return "" as well.
		String json = getJson(context, "yhsdk/config/gdt_sdk_config.json");
		return getJsonDataValue(json, configStr);
	}

	/**
	 * 获取json 数据
	 */
	public String getJsonDataValue(String jsonData, String key) {
		String result = "";
		try {
			// Empty or invalid JSON throws here and is swallowed, and an absent key is skipped, so
			// both cases return an empty string.
			JSONObject jObj = new JSONObject(jsonData);
			if (jObj.has(key)) {
				result = jObj.optString(key, "");
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 读取 assets 中的文本文件, 失败时返回空串
	 */
	public String getJson(Context context, String fileName) {
		StringBuilder sb = new StringBuilder();
		AssetManager am = context.getAssets();
		// Lines are appended without separators, so a multi-line file becomes one line before
		// trim. The reader uses the platform default charset, and try-with-resources closes it on
		// both paths.
		try (BufferedReader br = new BufferedReader(new InputStreamReader(am.open(fileName)))) {
			String next = "";
			while ((next = br.readLine()) != null) {
				sb.append(next);
			}
		} catch (IOException e) {
			e.printStackTrace();
			sb.delete(0, sb.length());
			return "";
		}
		return sb.toString().trim();
	}
}
