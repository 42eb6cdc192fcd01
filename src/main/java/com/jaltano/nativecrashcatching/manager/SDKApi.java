package com.jaltano.nativecrashcatching.manager;

import com.jaltano.nativecrashcatching.capi.OkHttpInterface;
import com.jaltano.nativecrashcatching.network.OkHttpClientInstance;

/**
 * The crash server's endpoints. An error record travels in the URL's query, so it is a GET.
 */
public class SDKApi {

    private static final SDKApi instance = new SDKApi();

    public static SDKApi getInstance() {
        return instance;
    }

    /**
     * Calls back exactly once; a request that can't be built (get returns null) fails with -1.
     */
    public void upLoadErrMsg(String url, OkHttpInterface.CallBack callBack) {
        if (OkHttpClientInstance.getInstance().get(url, null, callBack) == null) {
            callBack.onFailure(-1, null, "调用网络请求错误");
        }
    }
}
