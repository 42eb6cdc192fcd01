/*
 * Offers a singleton facade for crash handling: each interface method forwards its arguments
 * unchanged to the CrashCatchingSDK singleton inside a catch-all. A failure inside the SDK is
 * printed, and for init and the first doErrUploadEvent also logged, but it never reaches the
 * caller. No state is kept here; it all lives behind CrashCatchingSDK.
 */
package com.jaltano.nativecrashcatching;

import android.content.Context;

import com.jaltano.nativecrashcatching.capi.CCallback;
import com.jaltano.nativecrashcatching.capi.IBnCrashLibStatus;
import com.jaltano.nativecrashcatching.entity.CrashInitData;
import com.jaltano.nativecrashcatching.manager.CrashCatchingSDK;
import com.jaltano.nativecrashcatching.utils.LogUtil;

public class BnCrashLib implements IBnCrashLibStatus {

    private static final String TAG="[BnCrashLib]:";
    /**
     * Created eagerly when the class loads; getInstance returns this same object, and the field is
     * also public for direct use.
     */
    public static final BnCrashLib instance=new BnCrashLib();

    public static BnCrashLib getInstance() {
        return instance;
    }

    /**
     *
     * 功能描述:初始化接口
     */
    @Override
    public void init(Context context, CrashInitData crashInitData,CCallback cCallback){
        // Catching Throwable also swallows Errors; on failure the passed callback is not invoked
        // from here, so callers get no result through it.
        try {
            CrashCatchingSDK.getInstance().init(context,crashInitData,cCallback);
        }catch (Throwable throwable){
            throwable.printStackTrace();
            LogUtil.d(TAG + "init fail");
        }
    }
    /**
     * get iBnCrashLibStatus service url
     * @param event
     */
    @Override
    public void doErrUploadEvent(String event, String msg, String uid, String cls, String ch, CCallback cCallback) {
        try {
            CrashCatchingSDK.getInstance().doErrUploadEvent(event,msg,uid,cls,ch,cCallback);
        }catch (Throwable throwable){
            throwable.printStackTrace();
            LogUtil.d(TAG + "getErrUploadUrl fail");
        }
    }

    /**
     *
     * 功能描述: 立即上报sdcard内未上报的崩溃日志
     */
    @Override
    public void doErrUploadEvent(Context context,CrashInitData crashInitData,boolean isUseInitData,CCallback cCallback){
        try {
            CrashCatchingSDK.getInstance().doErrUploadEvent(context,crashInitData,isUseInitData,cCallback);
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }
    /**
     *
     * 功能描述: 立即上传到服务器
     */
    @Override
    public void doErrStackUpload(String appId,CCallback cCallback){
        try {
            CrashCatchingSDK.getInstance().doErrStackUpload(appId,cCallback);
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }
}
