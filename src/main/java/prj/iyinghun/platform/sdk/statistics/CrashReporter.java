/*
 * Sets up a native crash-catching library with app, channel and SDK-version data, then sends
 * caught errors and stored crash stacks through it. init must run first, because it stores the
 * Context that uploadErrInfo checks. When the library reports success, init also pushes any
 * locally cached errors. Every report method ends in uploadErrInfo, which builds a fresh
 * CrashInitData for each event.
 */
package prj.iyinghun.platform.sdk.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.jaltano.nativecrashcatching.BnCrashLib;
import com.jaltano.nativecrashcatching.capi.CCallback;
import com.jaltano.nativecrashcatching.entity.CrashInitData;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.SdkInfo;
import prj.iyinghun.platform.sdk.manager.COMMON_URL;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;

public final class CrashReporter {
  private static final CrashReporter instance = new CrashReporter();
  public static CrashReporter getInstance() { return instance; }

  private Context context;

  public final void init(Context context) {
    Log.d("UploadCrash", "init start");
    // BN3方案不上报
    this.context = context;
    // The context is stored before this check, so when the config reports version 3 the library
    // init is skipped, yet uploadErrInfo still passes its context test.
    String bn3xConfig = SdkInfo.getInstance().getBn3xConfig(context);
    if (!TextUtils.isEmpty(bn3xConfig)) {
      String bn3xVersion = MyCommon.getJsonDataValue(bn3xConfig, "BN_SDK_VERSION");
      if ("3".equals(bn3xVersion)) {
        Log.d("UploadCrash", "no init , platform is bn");
        return;
      }
    }
    // Init data carries only app, channel and SDK-version fields; per-event fields such as uid and
    // message are added later in uploadErrInfo.
    CrashInitData initData = CrashInitData.getInstance()
        .setAppId(ChannelManager.getInstance().getAppID())
        .setBis("gnfx")
        .setCh(ChannelManager.getInstance().getJHChannel())
        .setSdkv(ChannelManager.getInstance().getMySDKVersion())
        .setDoMain(COMMON_URL.SDK_TJ_DOMAIN_NAME);
    BnCrashLib.getInstance().init(context, initData, new CCallback() {
      @Override
      public final void onFinished(int code, final String msg) {
        Log.d("UploadCrash", "init code : " + code + " , msg : " + msg);
        // Only code 1 triggers the cached-error upload; any other code is just logged.
        if (code == 1) {

          // 初始化成功后立即上报一次本地缓存的错误信息
          CrashReporter.this.uploadLocalErrors();
        }
      }
    });
  }

  /**
   * Asks the library to send stored error stacks for the current app id; the result is only
   * logged, so nothing here retries a failed upload.
   */
  public final void uploadLocalErrors() {
    Log.d("UploadCrash", "uploadLocalErr start");
    BnCrashLib.getInstance().doErrStackUpload(ChannelManager.getInstance().getAppID(), new CCallback() {
      @Override
      public void onFinished(int code, final String msg) {
        Log.d("UploadCrash", "doErrStackUpload code : " + code + " , msg : " + msg);
      }
    });
  }

  /**
   * Sends msg as it is under the plain error event; unlike the Throwable variants, it applies no
   * length limit.
   */
  public final void reportError(String tag, String msg) {
    uploadErrInfo(tag, msg, false);
  }

  public final void reportThrowable(String tag, Throwable throwable) {
    String errMsg;
    errMsg = android.util.Log.getStackTraceString(throwable);
    // 超长自动截断
    if (errMsg.length() >= 1024) {
      errMsg = errMsg.substring(0, 1024);
    }
    uploadErrInfo(tag, errMsg, false);
  }

  public final void reportThrowableWithFlag(String tag, Throwable throwable, boolean isAiaper) {
    String errMsg;
    errMsg = android.util.Log.getStackTraceString(throwable);
    // 超长自动截断
    if (errMsg.length() >= 1024) {
      errMsg = errMsg.substring(0, 1024);
    }
    uploadErrInfo(tag, errMsg, isAiaper);
  }

  public final void uploadErrInfo(String cls, String msg, boolean isAiaper) {
    Log.d("UploadCrash", "uploadErrInfo start");
    // Reports made before init has stored a context are dropped with only a log line.
    if (context == null) {
      Log.d("UploadCrash", "uploadErrInfo fail, no init");
      return;
    }
    String uid = UserInfo.getInstance().getUid();
    String appId = ChannelManager.getInstance().getAppID();
    // 根据isAiaper区分event
    String event = isAiaper ? "aiaperr" : "err";
    String sdkv = ChannelManager.getInstance().getMySDKVersion();
    CrashInitData initData = CrashInitData.getInstance()
        .setBis("gnfx")
        .setAppId(appId)
        .setEvent(event)
        .setMsg(msg)
        .setUid(uid)
        .setSdkv(sdkv)
        .setCls(cls)
        .setCh(ChannelManager.getInstance().getJHChannel())
        .setDoMain(COMMON_URL.SDK_TJ_DOMAIN_NAME);
    // The callback only logs, so success or failure has no further effect on the caller.
    BnCrashLib.getInstance().doErrUploadEvent(context, initData, false, new CCallback() {
      @Override
      public final void onFinished(int code, final String msg) {
        Log.d("UploadCrash", "doErrUploadEvent code : " + code + " , msg : " + msg);
        if (code == 1) {
          Log.d("UploadCrash", "doErrUploadEvent success");

        }
      }
    });
  }
}
