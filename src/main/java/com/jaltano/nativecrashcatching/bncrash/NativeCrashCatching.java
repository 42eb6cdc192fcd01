/*
 * Starts native crash capture through CrashCatching, and reads, splits, appends to or deletes the
 * native crash log for a given name. Every file method resolves name + ".log" in the fixed
 * native_crash directory held in the crashPath field, not in the directory passed to init. The two
 * match only when callers pass that same directory to init.
 */
package com.jaltano.nativecrashcatching.bncrash;

import android.os.Environment;
import android.text.TextUtils;

import com.jaltano.nativecrashcatching.utils.LogUtil;
import com.jaltano.nativecrashcatching.utils.SDCardUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NativeCrashCatching {

    private static final String TAG="[NativeCrashCatching]:";

    private static NativeCrashCatching instance=new NativeCrashCatching();
    public static NativeCrashCatching getInstance() {
        return instance;
    }

    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    private String crashPath = Environment.getExternalStorageDirectory() + "/crashvendor/crashlog/native_crash/";



    /**
     * The parameter shadows the field: this value goes only to the native library, while the file
     * methods keep using the field.
     */
    public void init(String crashPath,String gameName){
        CrashCatching.init(crashPath,gameName);
    }

    public void die(){
        // Delegates to the native die call, which CrashCatching logs as a test.
        CrashCatching.die();
    }

    public void delNativeCrashFile(String gameName){
        formatter.format(new Date());
        String nativeCrashFile = gameName  + ".log";
        File file = new File(crashPath + nativeCrashFile);
        SDCardUtil.getInstance().delSDCard(file);
    }
    public String getNativeCrashFileContent(String gameName){
        String nativeCrashFileContent = "";
        formatter.format(new Date());
        String nativeCrashFile = gameName  + ".log";
        File file = new File(crashPath + nativeCrashFile);

        // If reading throws, the empty string set above is returned.
        try {
            nativeCrashFileContent =  SDCardUtil.getInstance().getCrashContent(file);
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }

        return nativeCrashFileContent;
    }
    /**
     * Only writes to an existing file; a missing file is logged and nothing is created.
     */
    public void writerNativeCrashContent(String gameName,String content,boolean append){
        formatter.format(new Date());
        String nativeCrashFile = gameName  + ".log";
        File file = new File(crashPath + nativeCrashFile);
        if(!file.exists()){
            LogUtil.d( TAG + "writerNativeCrashToSDCard ," + file + " is not exists");
        }else{

            try {
                SDCardUtil.getInstance().writerCrashContent(file,content,append);
            }catch (Throwable throwable){
                throwable.printStackTrace();
            }

        }
    }
    public ArrayList<String> getNativeCrashArray(String gameName) {
        ArrayList<String> errList = new ArrayList<>();
        formatter.format(new Date());
        String nativeCrashFile = gameName  + ".log";
        File file = new File(crashPath + nativeCrashFile);
        if(!file.exists()){
            LogUtil.d(TAG + "nativeCrashFile " + file + " not exits");
        }else{
            try {
                String fileContent = SDCardUtil.getInstance().getCrashContent(file);
                if(TextUtils.isEmpty(fileContent)){
                    LogUtil.d(TAG + "getSDCardNativeCrashArray " + " fileContent is Empty");
                }else{
                    // 每条崩溃记录位于 "@#$---\n" 与 "---@#$\n" 之间
                    String regEx = "@#\\$---\n[\\s\\S]*?---@#\\$\n";
                    Pattern p = Pattern.compile(regEx);
                    Matcher matcher = p.matcher(fileContent);
                    while (matcher.find()) {
                        String crashStr = matcher.group();
                        errList.add(crashStr);
                    }
                }
            }catch (Throwable throwable){
                throwable.printStackTrace();
            }

        }
        // Empty when the file is missing, empty or unreadable, or has no complete record.
        return errList;
    }
}
