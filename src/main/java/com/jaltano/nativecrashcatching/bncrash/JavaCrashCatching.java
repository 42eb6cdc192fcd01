/*
 * Records uncaught Java exceptions as framed text records in one log file on external storage, and
 * lets callers read, split, append to or delete that file. init installs this singleton as the
 * process-wide default handler and keeps the previous one. For a non-null exception it then shows
 * a toast, gathers Build fields, appends the record and kills the process. Every file method
 * builds its path as the fixed directory plus name plus ".log", so the readers find the records
 * only when given the same name that init received as appId.
 */
package com.jaltano.nativecrashcatching.bncrash;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.jaltano.nativecrashcatching.utils.LogUtil;
import com.jaltano.nativecrashcatching.utils.SDCardUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JavaCrashCatching implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "[JavaCrashCatching]:";
    private Context mContext;
    /**
     * Handler installed before init; uncaughtException hands exceptions to it only when
     * handleException declines them.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private static JavaCrashCatching INSTANCE = new JavaCrashCatching();
    private String mAppId = "";
    public static JavaCrashCatching getInstance() {
        return INSTANCE;
    }
    private String crashFilePath = Environment.getExternalStorageDirectory() + "/crashvendor/crashlog/java_crash/";


    /**
     * Filled with Build field names and values on each crash and only logged; it is never cleared,
     * so later crashes overwrite the same keys.
     */
    private Map<String, String> infos = new HashMap<String, String>();
    private DateFormat timeformatter = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Must run before a crash can be handled: it stores the context used for the toast and the
     * appId used for the file name, then replaces the default handler.
     */
    public void init(Context applicationContext,String appId) {
        try {
            mContext = applicationContext;
            mAppId = appId;
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }

    }


    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // 如果用户没有处理则让系统默认的异常处理器来处理
        if (!handleException(ex) && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // The toast is shown from another thread, so this one-second pause gives it time
                // to appear before the process is killed.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Log.e(TAG, "error : ", e);
                e.printStackTrace();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        // 使用Toast来显示异常信息
        new Thread() {
            @Override
            public void run() {
                // A plain new thread has no Looper and Toast needs one; Looper.loop then keeps
                // this thread running so the toast can be shown.
                Looper.prepare();
                Toast.makeText(mContext, "很抱歉,程序出现异常,即将退出.",
                        Toast.LENGTH_SHORT).show();
                Looper.loop();
            }
        }.start();
        // 收集设备参数信息
        collectDeviceInfo(mContext);
        // 保存日志文件
        saveCrashInfo2File(ex);
        return true;
    }
    /** 保存错误信息到文件中 **/
    private String saveCrashInfo2File(Throwable ex) {

        // Each record is framed by a start marker line and an end marker line, which
        // getJavaCrashArray later searches for.
        StringBuffer sb = new StringBuffer();
        sb.append("@#$---").append("\n");
        sb.append("Time:").append(timeformatter.format(new Date())).append("\n");
        String result = Log.getStackTraceString(ex);

        sb.append(result);

        int crashLength = sb.length();
        // Oversized records are cut back: deleting up to crashLength - 1 keeps the first 2800
        // characters plus the final one, so a 3000-character buffer becomes 2801.
        if (sb.length() > 2800) {
            sb.delete(2800, crashLength - 1);
        }
        sb.append("---@#$").append("\n");
        try {
            System.currentTimeMillis();
            formatter.format(new Date());
            String fileName = mAppId + ".log";
            // Nothing is written when external storage is not mounted, yet the file name is still
            // returned.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                File dir = new File(crashFilePath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The true argument appends, so successive crashes accumulate in one file as
                // separate framed records.
                SDCardUtil.getInstance().writerCrashContent(new File(crashFilePath + fileName), sb.toString(), true);
            }
            return fileName;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "an error occured while writing file...", e);
        }
        return null;
    }
    /** 收集设备参数信息 **/
    private void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "an error occured when collect package info", e);
        }
        Field[] fields = Build.class.getDeclaredFields();
        // Each field is read inside its own try, so a field whose value is null or unreadable is
        // logged and skipped without stopping the rest.
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                LogUtil.d(TAG + field.toString());
                infos.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
                Log.e(TAG, "an error occured when collect crash info",
                        e);
            }
        }
        LogUtil.d(TAG + infos.toString());


    }
    public void sendcrachReport(){
    }
    public void delJavaCrashFile(String gameName){
        formatter.format(new Date());
        String javaCrashFile = gameName  + ".log";
        File file = new File(crashFilePath + javaCrashFile);
        SDCardUtil.getInstance().delSDCard(file);
    }
    public String getJavaCrashFileContent(String gameName){
        String javaCrashFileContent = "";
        formatter.format(new Date());
        String javaCrashFile = gameName  + ".log";
        File file = new File(crashFilePath + javaCrashFile);
        // If reading throws, the empty string set above is returned.
        try {
            javaCrashFileContent = SDCardUtil.getInstance().getCrashContent(file);
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }

        return javaCrashFileContent;
    }
    public void writerJavaCrashContent(String gameName,String content,boolean append){
        formatter.format(new Date());
        String javaCrashFile = gameName  + ".log";
        File file = new File(crashFilePath + javaCrashFile);
        // Only writes to a file that already exists; it never creates one, and a missing file is
        // just logged.
        if(!file.exists()){
            LogUtil.d(TAG + "writerJavaCrashToSDCard ," + file + " is not exists");
        }else{
            try {
                SDCardUtil.getInstance().writerCrashContent(file,content,append);
            }catch (Throwable throwable){
                throwable.printStackTrace();
            }
        }
    }

    public ArrayList<String> getJavaCrashArray(String gameName) {
        ArrayList<String> errList = new ArrayList<>();
        formatter.format(new Date());
        String javaCrashFile = gameName  + ".log";
        File file = new File(crashFilePath + javaCrashFile);
        if(!file.exists()){
            LogUtil.d( TAG + "javaCrashFile " + file + " not exits");
        }else{
            try {
                String fileContent = SDCardUtil.getInstance().getCrashContent(file);
                if(TextUtils.isEmpty(fileContent)){
                    LogUtil.d(TAG + "getSDCardJavaCrashArray fileContent is Empty");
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
        // Empty when the file is missing, empty or unreadable, or holds no complete record.
        return errList;
    }
}
