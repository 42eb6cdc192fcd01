/*
 * Reads, writes and deletes crash text files through a shared singleton with no state. I/O errors
 * are printed instead of thrown.
 */
package com.jaltano.nativecrashcatching.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;

/**
 * 读写 SD card 文件
 *
 */

public class SDCardUtil {

    private static final String TAG = "[SDCardUtil]:";

    private static final SDCardUtil instance = new SDCardUtil();
    public static SDCardUtil getInstance() {
        return instance;
    }

    /**
     * 获取SDCard 中存储的 Crash内容
     * @return
     */
    public String getCrashContent(File filePath){
        // The empty string is returned both for a missing file and for a failed read.
        String content = "";
        if (!filePath.exists()) {
            LogUtil.d(TAG+"getSDCardCrashContent " + filePath + " not exists");
            return content;
        }
        try (FileInputStream fin = new FileInputStream(filePath)) {

            // The file is sized with available(), read with a single read call, and decoded as
            // UTF-8.
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);

            content = new String(buffer, StandardCharsets.UTF_8);

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return content;
    }

    /**
     * 将Crash信息存入SDCard中
     * @param filePath  文件路径
     * @param content   要写入的内容
     * @param isAppend  是否追加
     */
    public void writerCrashContent(File filePath,String content,boolean isAppend){
        // A missing file is only logged and the write still goes ahead, with FileWriter creating
        // the file. isAppend true adds to the end, and false replaces the contents.
        if (!filePath.exists()) {
            LogUtil.d(TAG+"writerCrashContent,file not exists");
        }
        try (FileWriter fileWriter = new FileWriter(filePath, isAppend)) {
            fileWriter.write(content);
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }

    }

    /**
     * 删除文件
     * @param filePath
     */
    public boolean delSDCard(File filePath){
        boolean delType = false;
        if (!filePath.exists()) {
            LogUtil.d(TAG+"delSDCard,"+filePath + " not exists");
            return delType;
        }
        try {
            // Only an empty file is deleted. A file that still has content is kept and false is
            // returned, the same as for a missing file.
            if (filePath.length() == 0) {
                delType = filePath.delete();
                LogUtil.d(TAG+"delSDCard,delType:"+delType);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return delType;
    }


}
