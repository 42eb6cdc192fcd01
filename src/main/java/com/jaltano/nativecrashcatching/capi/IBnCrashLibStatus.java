/*
 * The crash library's calls: init, uploading an error event from strings or from a CrashInitData,
 * and uploading stored stacks for an app id, each reporting to a CCallback.
 */
package com.jaltano.nativecrashcatching.capi;

import android.content.Context;

import com.jaltano.nativecrashcatching.entity.CrashInitData;

public interface IBnCrashLibStatus {

    void init(Context context, CrashInitData crashInitData, CCallback cCallback);

    void doErrUploadEvent(String event, String msg, String uid, String cls, String ch, CCallback cCallback);

    void doErrUploadEvent(Context context, CrashInitData crashInitData, boolean isUseInitData, CCallback cCallback);

    void doErrStackUpload(String appId, CCallback cCallback);
}
