/*
 * Persists small values for the current app in one JSON file on external storage, in a directory
 * under the storage root and a file named by the md5 of the start-game-time key. The file holds
 * one object whose keys are app IDs from ChannelManager; each value is the JSON text of an inner
 * object keyed by value name. getStartGameTime returns the stored time, or records the current
 * unix time through saveData when there is none. getGdtBuyNum only reads. saveData and deleteData
 * each read the whole file, change the current app's entry and rewrite it.
 */
package prj.iyinghun.platform.sdk.data;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Cryptography;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.TimeUtil;
import prj.iyinghun.platform.sdk.manager.ChannelManager;

public final class SdCardStore {

    /**
     * Returns "" until getStartGameTime has run, and after that the value that call set.
     */
    public final String getStartFlag(){
        return startFlag;
    }

    /**
     * Set at most once, by getStartGameTime: "false" when the file already had an entry for the
     * current app ID, "true" when no entry was found. Once it is non-empty, later calls leave it
     * unchanged.
     */
    private String startFlag = "";

	/**
	 * Used both as the inner key for the time and, hashed, as the name of the shared file.
	 */
	private static String startGameTimeKey = "startGameTime";
    private static String gdtBuyNumKey = "gdtBuyNum";

    
    private static final SdCardStore instance = new SdCardStore();

    public static SdCardStore getInstance() {
        return instance;
    }

    /**
     * Example: on a first run with no file, readData returns null, startFlag becomes "true", and
     * the current time is saved and returned. A later call finds the app entry and returns that
     * same time. If an exception is thrown, the method returns whatever time held by then: "" or
     * the freshly generated time.
     */
    public final String getStartGameTime(){
    	String time = "";
        try {
        	JSONObject json = readData(startGameTimeKey);
            if(json != null && json.has(ChannelManager.getInstance().getAppID())) {
				if(TextUtils.isEmpty(startFlag)){
					startFlag = "false";
				}
                // The app's entry is stored as a JSON string, so it has to be parsed again into an
                // object.
                JSONObject jsonValue = new JSONObject(json.optString(ChannelManager.getInstance().getAppID(), ""));
            	time = jsonValue.optString(startGameTimeKey);
            	if(!TextUtils.isEmpty(time))
        		{
            		Log.d("[SD Card] : SD Card Data , " + startGameTimeKey + " : " + time);
        			return time;
        		}
            }

            {
    			// Reached when there is no file, no entry for this app, or an empty stored time; a
    			// found time has already returned above.
    			time = TimeUtil.unixTimeString();
				if(TextUtils.isEmpty(startFlag)){
					startFlag = "true";
				}
            	Log.d("[SD Card] : " + startGameTimeKey + " , Current Time : " + time);
            	this.saveData(startGameTimeKey, time);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Returns 0 when the file, the app entry or the key is missing (optInt's default), or when an
     * exception occurs. It never writes.
     */
    public final int getGdtBuyNum() {
        int buyNum = 0;
        try {
            JSONObject json = readData(gdtBuyNumKey);
            if(json != null && json.has(ChannelManager.getInstance().getAppID())) {
                JSONObject jsonValue = new JSONObject(json.optString(ChannelManager.getInstance().getAppID(), ""));
                buyNum = jsonValue.optInt(gdtBuyNumKey);
                Log.d("[SD Card] : SD Card Data , " + gdtBuyNumKey + " : " + buyNum);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return buyNum;
    }

    // All keys share one file, named after the start game time key
    public static JSONObject readData(String key) {
        // The key is used only in log text. The result is null when the file cannot be opened or
        // does not hold a JSON object.
        JSONObject jsonData = null;
        try {
            StringBuilder sb = new StringBuilder();
            String filDir = Environment.getExternalStorageDirectory() + "/examplevendor/" + "data";
            File myFilePath = new File(filDir + "/" + Cryptography.md5(startGameTimeKey));
            BufferedReader br = new BufferedReader(new FileReader(myFilePath));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            Log.d("[SD Card] : get " + key + " Data Success");
            // An empty file yields "", which JSONObject rejects, so null is returned.
            jsonData = new JSONObject(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("[SD Card] : get SD Card : " + key + " File Fail , Data Exception");
        }
        return jsonData;
    }

    /**
     * Writes only when external storage is MEDIA_MOUNTED. Other keys of this app and other apps'
     * entries are kept. Example: with {"A":"{startGameTime:1}"} on file, saveData("gdtBuyNum", 3)
     * for app A stores the inner text with both startGameTime and gdtBuyNum.
     */
    public final void saveData(String key, Object value){
        try
        {
            JSONObject js = new JSONObject();
            Log.d("[SD Card] : start Sava " + key + " Data");
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                JSONObject data = readData(key);
                // With no readable file, the write starts from an empty object, so the new file
                // holds only this app's entry.
                if(data == null){
                    data = new JSONObject();
                } else if(data.has(ChannelManager.getInstance().getAppID())){
                    js = new JSONObject(data.optString(ChannelManager.getInstance().getAppID()));
                }

                js.put(key, value);
                // Stored as a string, matching the re-parse done by every reader.
                data.put(ChannelManager.getInstance().getAppID(), js.toString());

                String filDir = Environment.getExternalStorageDirectory() + "/examplevendor/" + "data";
                File dir = new File(filDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // FileWriter replaces any existing content; try-with-resources closes it even when
                // write throws.
                try (FileWriter fw = new FileWriter(dir + "/" + Cryptography.md5(startGameTimeKey))) {
                    fw.flush();
                    fw.write(data.toString());
                }
                Log.d("[SD Card] : " + key + " Data Sava SD Card Success");
            }else{
                Log.d("[SD Card] : No Permission Read SD Card , " + key + " Sava Data Fail");
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
            Log.d("[SD Card] : Sava SD Card Fail , " + key + " Data Exception");
        }
    }

    /**
     * Removes one key from the current app's entry and rewrites the file. When the file or the
     * entry is absent, nothing is written.
     */
    private void deleteData(String key){
        try
        {
            Log.d("[SD Card] : start Del " + key + " Data");
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                JSONObject data = readData(key);
                if(data != null && data.has(ChannelManager.getInstance().getAppID())){
                    JSONObject js = new JSONObject(data.optString(ChannelManager.getInstance().getAppID()));
                    js.remove(key);

                    data.put(ChannelManager.getInstance().getAppID(), js);
                    String filDir = Environment.getExternalStorageDirectory() + "/examplevendor/" + "data";
                    File dir = new File(filDir);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    try (FileWriter fw = new FileWriter(dir + "/" + Cryptography.md5(startGameTimeKey))) {
                        fw.flush();
                        fw.write(data.toString());
                    }
                    Log.d("[SD Card] : " + key + " Data Del SD Card Success");
                } else {
                    Log.d("[SD Card] : " + key + " Data Del Fail , Data Does Not Exist");
                }

            }else{
                Log.d("[SD Card] : No Permission Read SD Card , " + key + " Del Data Fail");
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
            Log.d("[SD Card] : Del SD Card Data Fail , " + key + " Data Exception");
        }
    }
}
