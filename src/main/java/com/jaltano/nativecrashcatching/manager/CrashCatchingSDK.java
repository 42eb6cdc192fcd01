/*
 * Keeps one shared crash-reporting object that checks and stores the app's reporting settings,
 * starts the Java and native crash catchers, and uploads error records over HTTP. Each upload is a
 * GET to the configured domain plus "/bna1/err?" followed by a Base64 protobuf payload built by
 * ProtobufUtils. init must succeed before any other call: it sets isInit and the static initData,
 * which the other methods read for the domain and app fields. Stored crash records are sent one by
 * one through a recursive callback chain. Each sent record is cut out of its crash file, and every
 * result reaches the caller through CCallback.onFinished with 1 for success and 0 for failure.
 */
package com.jaltano.nativecrashcatching.manager;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.jaltano.nativecrashcatching.bncrash.JavaCrashCatching;
import com.jaltano.nativecrashcatching.bncrash.NativeCrashCatching;
import com.jaltano.nativecrashcatching.capi.CCallback;
import com.jaltano.nativecrashcatching.capi.IBnCrashLibStatus;
import com.jaltano.nativecrashcatching.capi.OkHttpInterface;
import com.jaltano.nativecrashcatching.entity.CrashInitData;
import com.jaltano.nativecrashcatching.protobuf.JaltanoProtoFile;
import com.jaltano.nativecrashcatching.protobuf.ProtobufUtils;
import com.jaltano.nativecrashcatching.utils.ApkInfoUtils;
import com.jaltano.nativecrashcatching.utils.DevicesUtils;
import com.jaltano.nativecrashcatching.utils.LogUtil;

import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Response;

public class CrashCatchingSDK implements IBnCrashLibStatus {

    private static final String TAG = "[CrashCatchingSDK]:";
    /**
     * Built once in the static block when the class loads, so getInstance returns the same object
     * every time without any locking.
     */
    private static final CrashCatchingSDK instance;
    /**
     * Static and null until an init call passes every check. It then supplies the domain and the
     * base record for stack uploads, and the fields copied in when isUseInitData is true.
     */
    private static CrashInitData initData = null;

    static {
        instance = new CrashCatchingSDK();
    }

    public static CrashCatchingSDK getInstance() {
        return instance;
    }

    private Context initContext;
    /**
     * Set true only at the end of a successful init. The first doErrUploadEvent overload refuses
     * to run while it is false.
     */
    private boolean isInit = false;
    /** Whether an entry of the stack upload in progress failed. */
    private boolean stackUploadFailed = false;

    /**
     * Runs its checks in order: context, repeat call, appId, bis, doMain. Each failed check
     * reports code 0 with a reason and returns. Any Throwable from filling defaults or starting
     * the catchers is logged and reported as 0, and isInit stays false.
     */
    @Override
    public void init(Context context, CrashInitData initData, CCallback cCallback) {
        if (context == null) {
            LogUtil.d(TAG + "activity is Empty");
            cCallback.onFinished(0, "初始化失败");
            return;
        }

        // Only a successful init counts as done, so a call that failed validation may be repeated.
        if (!isInit) {
            // The context is stored before the appId, bis and doMain checks, so an attempt that
            // fails one of them still replaces the stored context.
            initContext = context;
        } else {
            LogUtil.d(TAG + "请勿重复初始化");
            cCallback.onFinished(0, "请勿重复初始化");
            return;
        }

        if (TextUtils.isEmpty(initData.getAppId())) {
            LogUtil.d(TAG + "appId is Empty");
            cCallback.onFinished(0, "初始化失败:appId is Empty");
            return;
        }

        String mAppId = initData.getAppId();

        if (TextUtils.isEmpty(initData.getBis())) {
            LogUtil.d(TAG + "bis is Empty");
            cCallback.onFinished(0, "初始化失败:bis is Empty");
            return;
        }

        if (TextUtils.isEmpty(initData.getDoMain())) {
            LogUtil.d(TAG + "doMain is Empty");
            cCallback.onFinished(0, "初始化失败:doMain is Empty");
            return;
        }

        // The ABI is only logged here and is not stored in initData.
        String abiVersion = Build.CPU_ABI;
        LogUtil.d(TAG + "abi is :" + abiVersion);

        try {

            // Package name, OS version, version and device name are filled in only when the caller
            // left them empty, so values the caller supplied win.
            if (TextUtils.isEmpty(initData.getPname())) {
                String pkname = ApkInfoUtils.getApkPackageName(context);
                initData.setPname(pkname);
            }

            if (TextUtils.isEmpty(initData.getOsv())) {
                initData.setOsv(ApkInfoUtils.getAndroidSDKInt() + "");
            }

            if (TextUtils.isEmpty(initData.getGv())) {
                initData.setGv(ApkInfoUtils.getVersionCodeToSDK(context));
            }

            if (TextUtils.isEmpty(initData.getDn())) {
                initData.setDn(DevicesUtils.getInstance(context).getDeviceName());
            }

            // The Java catcher receives the context and appId. The native catcher receives the
            // package name, which was filled in above if it was blank.
            JavaCrashCatching.getInstance().init(context, mAppId);
            NativeCrashCatching.getInstance().init(initData.getPname(), mAppId);

            // Stored and flagged only after both catchers started without throwing. Because of
            // this, an init that threw can be called again.
            this.initData = initData;
            this.isInit = true;
            cCallback.onFinished(1, "初始化成功");

        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogUtil.d(TAG + "Init;\n" + Log.getStackTraceString(throwable));
            cCallback.onFinished(0, "初始化失败:未知原因");
        }
    }

    /**
     * Builds a record from the arguments alone, not from the stored initData. It needs a completed
     * init and non-empty event, cls and ch; uid and msg may be empty.
     */
    @Override
    public void doErrUploadEvent(String event, String msg, String uid, String cls, String ch, CCallback cCallback) {

        if (!isInit) {
            LogUtil.d(TAG + "is not init");
            cCallback.onFinished(0, "未进行初始化");
            return;
        }

        try {

            if (TextUtils.isEmpty(event) || TextUtils.isEmpty(cls) || TextUtils.isEmpty(ch)) {
                LogUtil.d(TAG + "value is empty");
                cCallback.onFinished(0, "发送失败：value is empty");
                return;
            }

            Date date = new Date();
            // The timestamp is in whole seconds, for example 1700000000123 ms becomes
            // "1700000000".
            String ts = (System.currentTimeMillis() / 1000) + "";
            // msg is set to "" first, so an empty msg argument sends an empty message rather than
            // whatever the object already held.
            CrashInitData crashInitData = CrashInitData.getInstance()
                    .setEvent(event)
                    .setCh(ch)
                    .setCls(cls)
                    .setUid(uid)
                    .setTs(ts)
                    .setMsg("");

            if (!TextUtils.isEmpty(msg)) {
                // Messages over 2800 characters are cut, for example a 3000-character msg keeps
                // its first 2800.
                if (msg.length() > 2800) {
                    crashInitData.setMsg(msg.substring(0, 2800));
                } else {
                    crashInitData.setMsg(msg);
                }
            }

            String bs64 = ProtobufUtils.getInstance().getBase64Url(crashInitData);
            if (TextUtils.isEmpty(bs64)) {
                LogUtil.d(TAG + "doErrUploadEvent,bs64 is Empty");
                cCallback.onFinished(0, "发送失败：doErrUploadEvent,bs64 is Empty");
                return;
            }

            // The domain here is read from CrashInitData.getInstance(), not from the static
            // initData stored by init.
            if (TextUtils.isEmpty(CrashInitData.getInstance().getDoMain())) {
                LogUtil.d(TAG + "doErrUploadEvent,DoMain is Empty");
                cCallback.onFinished(0, "发送失败：doErrUploadEvent,DoMain is Empty");
                return;
            }

            String url = CrashInitData.getInstance().getDoMain() + "/bna1/err?" + bs64;
            // The upload runs through OkHttp callbacks, so the result reaches cCallback after this
            // method has returned.
            SDKApi.getInstance().upLoadErrMsg(url, new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int code, Call call, Response response, String result) {
                    cCallback.onFinished(1, "发送成功");
                }

                @Override
                public void onFailure(int code, Call call, String message) {
                    cCallback.onFinished(0, message);
                }
            });

        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogUtil.d(TAG + "doErrUpload,数据解析异常");
            cCallback.onFinished(0, "数据解析异常");
        }
    }

    /**
     * Sends a record the caller built. isInit is not checked, and cCallback may be null on most
     * paths.
     */
    @Override
    public void doErrUploadEvent(Context context, CrashInitData initData, boolean isUseInitData,CCallback cCallback) {

        if (initData == null) {
            LogUtil.d(TAG + "crashInitData 对象为null");
            if (cCallback != null) {
                cCallback.onFinished(0, "crashInitData 对象为null");
            }
            return;
        }

        LogUtil.d(TAG + "doErrUploadEvent Cls:" + initData.getCls());
        try {

            String msgData = initData.getMsg();

            // Unlike init, these fields are always overwritten from the context, whatever the
            // caller put in them.
            initData.setTs((System.currentTimeMillis() / 1000) + "")
                    .setGv(ApkInfoUtils.getVersionCodeToSDK(context))
                    .setDn(DevicesUtils.getInstance(context).getDeviceName())
                    .setOsv(ApkInfoUtils.getAndroidSDKInt() + "")
                    .setPname(ApkInfoUtils.getApkPackageName(context));

            // A message of exactly 2800 characters passes through unchanged. A null message throws
            // here, and the catch reports the exception text.
            if (msgData.length() >= 2800) {

                msgData = msgData.substring(0, 2800);
                initData.setMsg(msgData);
            }

            // Copies bis, appId, ch and domain from the stored init data. Before a successful init
            // that field is null, and the resulting exception is reported through the catch block.
            if (isUseInitData) {
                initData.setBis(this.initData.getBis())
                        .setAppId(this.initData.getAppId())
                        .setCh(this.initData.getCh())
                        .setDoMain(this.initData.getDoMain());
            }

            String bs64 = ProtobufUtils.getInstance().getBase64Url(initData);
            if (TextUtils.isEmpty(bs64)) {
                LogUtil.d(TAG + "doErrUploadEvent,bs64 is Empty");
                cCallback.onFinished(0, "发送失败：doErrUploadEvent,bs64 is Empty");
                return;
            }

            // When isUseInitData is true this domain is the one given to init; otherwise it is the
            // caller's own.
            String url = initData.getDoMain() + "/bna1/err?" + bs64;
            SDKApi.getInstance().upLoadErrMsg(url, new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int code, Call call, Response response, String result) {
                    if (cCallback != null) {
                        cCallback.onFinished(1, "发送成功");
                    }
                }

                @Override
                public void onFailure(int code, Call call, String message) {
                    if (cCallback != null) {
                        cCallback.onFinished(0, message);
                    }
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            if (cCallback != null) {
                cCallback.onFinished(0, throwable.getMessage());
            }
        }
    }

    /**
     * Collects the pending Java and native crash records for appId and uploads them in sequence.
     * The result is reported once, at the end of the chain.
     */
    @Override
    public void doErrStackUpload(String appId, CCallback cCallback) {

        // Rejected only when both the flag is false and no init data is stored. init sets both
        // together.
        if (!isInit && initData == null) {
            LogUtil.d(TAG + "is not init");
            cCallback.onFinished(0, "未进行初始化");
            return;
        }

        if (TextUtils.isEmpty(appId)) {
            LogUtil.d(TAG + "appId is Empty");
            cCallback.onFinished(0, "appId 不能为空");
            return;
        }

        try {

            // Both lists are read before the check below, so the call fails with code 0 only when
            // neither catcher has a record.
            ArrayList<String> javaAry = JavaCrashCatching.getInstance().getJavaCrashArray(appId);
            ArrayList<String> naviteAry = NativeCrashCatching.getInstance().getNativeCrashArray(appId);

            if (javaAry.isEmpty() && naviteAry.isEmpty()) {
                LogUtil.d(TAG + "没有需要上传的文件");
                cCallback.onFinished(0, "没有需要上传的文件");
                return;
            }

            // The flag is reset before the chain starts, so a failure in an earlier batch does not
            // mark this one as failed.
            ArrayList<JaltanoProtoFile.SDK3PushlogErr> protobufErrList = ProtobufUtils.getInstance().getBase64UrlList(initData, javaAry, naviteAry);
            stackUploadFailed = false;
            starToUpLoadStack(protobufErrList, false, cCallback);

        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogUtil.d(TAG + "doErrStackUpload,数据解析异常");
            cCallback.onFinished(0, "数据解析异常");
        }
    }

    /**
     * Sends the entries one at a time: each upload's callback removes entry 0 and starts the next,
     * so the list is changed in place and must not be shared. After the last entry the call with
     * isFinish true reports the result: 1 when every entry was sent, 0 when one failed. A failed
     * entry is not retried; it stays in its crash file for a later upload.
     */
    private void starToUpLoadStack(ArrayList<JaltanoProtoFile.SDK3PushlogErr> protobufErrList, boolean isFinish, CCallback cCallback) {
        // An empty list with isFinish true marks the end of the chain. The chain reaches this
        // state after the last entry's callback removes it.
        if (protobufErrList.isEmpty() && isFinish) {
            if (stackUploadFailed) {
                cCallback.onFinished(0, "发送失败");
                return;
            }
            LogUtil.d(TAG + "发送成功");
            cCallback.onFinished(1, "发送成功");
            return;
        } else if (protobufErrList.isEmpty() || isFinish) {
            return;
        }

        JaltanoProtoFile.SDK3PushlogErr err = protobufErrList.get(0);
        final String appId = err.getAppid();
        // NO_WRAP keeps the encoded protobuf on one line, so it can sit in the URL query string.
        final String base64 = new String(Base64.encode(err.toByteArray(), Base64.NO_WRAP));

        if (TextUtils.isEmpty(base64)) {
            LogUtil.d(TAG + "starToUpLoadStack,bs64 is Empty");
            cCallback.onFinished(0, "没有需要上传的文件");
            return;
        }

        // Every entry goes to the domain stored by init, whatever appId the entry carries.
        String upUrl = initData.getDoMain() + "/bna1/err?" + base64;
        SDKApi.getInstance().upLoadErrMsg(upUrl, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, String result) {

                // The entry's message text is cut out of that type's crash file, so it is not
                // uploaded again next time. String.replace removes every occurrence of it.
                String crashType = err.getCls();
                if (crashType.equals("JAVA_CRASH")) {

                    String javaStr = JavaCrashCatching.getInstance().getJavaCrashFileContent(appId);
                    if (!TextUtils.isEmpty(javaStr)) {
                        // When the file no longer contains the message, the file is left as it is
                        // and only its content is logged.
                        if (javaStr.contains(err.getMsg())) {

                            LogUtil.d(TAG + "start to do replace javaCrashContent");
                            String crashContent = javaStr.replace(err.getMsg(), "");
                            JavaCrashCatching.getInstance().writerJavaCrashContent(appId, crashContent, false);

                        } else {
                            LogUtil.d(TAG + "JAVA_CRASH fail Content is " + javaStr);
                        }
                    }

                    // Removing entry 0 before recursing is what moves the chain forward. The last
                    // removal triggers the call with isFinish true, which reports the result.
                    protobufErrList.remove(0);
                    if (protobufErrList.size() > 0) {
                        starToUpLoadStack(protobufErrList, false, cCallback);
                    } else {
                        starToUpLoadStack(protobufErrList, true, cCallback);
                    }

                } else if (crashType.equals("NATIVE_CRASH")) {

                    String nativeStr = NativeCrashCatching.getInstance().getNativeCrashFileContent(appId);
                    if (!TextUtils.isEmpty(nativeStr)) {
                        if (nativeStr.contains(err.getMsg())) {

                            LogUtil.d(TAG + "start to do replace nativeCrashContent");
                            String crashContent = nativeStr.replace(err.getMsg(), "");
                            NativeCrashCatching.getInstance().writerNativeCrashContent(appId, crashContent, false);

                        } else {
                            LogUtil.d(TAG + "NATIVE_CRASH fail Content is " + nativeStr);
                        }
                    }

                    protobufErrList.remove(0);
                    if (protobufErrList.size() > 0) {
                        starToUpLoadStack(protobufErrList, false, cCallback);
                    } else {
                        starToUpLoadStack(protobufErrList, true, cCallback);
                    }
                }

                // Runs after the next upload has already been started. Only a crash file left
                // empty is deleted, so records still to be sent stay.
                JavaCrashCatching.getInstance().delJavaCrashFile(appId);
                NativeCrashCatching.getInstance().delNativeCrashFile(appId);
            }

            @Override
            public void onFailure(int code, Call call, String message) {

                // The failed entry is dropped from this run but stays in its crash file. With
                // three entries where the second fails, the chain still sends the third and then
                // reports 0.
                stackUploadFailed = true;
                protobufErrList.remove(0);
                if (protobufErrList.size() > 0) {
                    starToUpLoadStack(protobufErrList, false, cCallback);
                } else {
                    starToUpLoadStack(protobufErrList, true, cCallback);
                }
            }
        });
    }
}
