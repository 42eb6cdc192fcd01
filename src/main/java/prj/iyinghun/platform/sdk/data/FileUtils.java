/*
 * Static helpers for app storage paths, for reading and writing small text files, and for checking
 * whether text parses as JSON. readFileToString returns the file contents only when they parse as
 * a JSON object or array, and "" for anything else, including a missing file. writeStringToFile
 * creates the directory first and reports success as a boolean. Each helper catches its own errors
 * instead of throwing.
 */
package prj.iyinghun.platform.sdk.data;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.json.JSONArray;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Log;

public final class FileUtils {

	public static final class ApiPaths {
		private static String updatePath = "update";
		private static String rootDir = "examplesdk";
		private static String verifyNamePath = "/examplestudio/verifyname/v3";
		private static String childPlayPath = "/examplestudio/childplay/v3";
		private static String visitorLimitPath = "/examplestudio/visitorlimit/v3";
	}

	private static String getFilesDirPath(Context context){
		String result = "";
		try{
			result = context.getFilesDir().getPath();
		}catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * getExternalFilesDir can return null; the resulting exception is caught and "" is returned.
	 */
	private static String getExternalFilesDirPath(Context context ,String type){
		String result = "";
		try{
			result = context.getExternalFilesDir(type).getPath();
		}catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	public static String getExternalStoragePath(String subpath) {
		return Environment.getExternalStorageDirectory() + "/" + subpath;
	}

	/**
	 * Deletes only the direct children, and File.delete fails on a directory that is not empty. A
	 * missing directory makes listFiles return null, and that exception is caught.
	 */
	private static void deleteAllFiles(String dir) {
		try {
			File root = new File(dir);
			File[] files = root.listFiles();
			if (files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					files[i].delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static boolean writeFile(File file, String data) {
		try {
			BufferedWriter bufWrite = new BufferedWriter(new FileWriter(file));
			bufWrite.write(data);
			bufWrite.flush();
			bufWrite.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Compares the text after the last dot, so "a.tar.gz" matches "gz". A name without a dot
	 * splits into itself, so "json" matches the postfix "json".
	 */
	private static boolean hasExtension(String file, String postfix) {
		try {
			if ((!TextUtils.isEmpty(file))) {
				String[] split = file.split("\\.");
				if (split.length > 0 && postfix.equals(split[split.length - 1])) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Line breaks are dropped when lines are joined, and a file whose text is not JSON yields "".
	 */
	public static String readFileToString(String path, String fileName) {
		try {
			StringBuffer content = new StringBuffer();
			File inputFile = new File(path, fileName);
			BufferedReader reader = new BufferedReader(new FileReader(inputFile));
			String line;
			while ((line = reader.readLine()) != null) {
				content.append(line);
			}
			reader.close();
			Log.d("[File-JSON] path : " + path + " , data : " + content.toString());
			if (isValidJsonObject(content.toString()) || isValidJsonArray(content.toString())) {
				return content.toString();
			} else {
				return "";
			}
		} catch (Exception e) {
			Log.d("[File-JSON] get json form file error" + e.toString());
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Replaces any existing file of that name rather than appending to it.
	 */
	public static boolean writeStringToFile(String path, String fileName, String data) {
		try {
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			FileWriter writer = new FileWriter(path + "/" + fileName);
			writer.flush();
			writer.write(data);
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Null or empty text gives false without attempting a parse.
	 */
	private static boolean isValidJsonObject(String content) {
		boolean result = false;
		if (!TextUtils.isEmpty(content)) {
			try {
				JSONObject jsonContent = new JSONObject(content);
				result = true;
			} catch (Exception e) {
			}
		}
		return result;
	}

	private static boolean isValidJsonArray(String content) {
		boolean result = false;
		if (!TextUtils.isEmpty(content)) {
			if (!TextUtils.isEmpty(content)) {
				try {
					JSONArray jsonContent = new JSONArray(content);
					result = true;
				} catch (Exception e) {
				}
			}
		}
		return result;
	}
}
