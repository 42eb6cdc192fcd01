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
     * Calls back exactly once; a request that can't be built fails with -1.
     */
    public void upLoadErrMsg(String url, OkHttpInterface.CallBack callBack) {
        OkHttpClientInstance.getInstance().get(url, null, callBack);
    }
}
