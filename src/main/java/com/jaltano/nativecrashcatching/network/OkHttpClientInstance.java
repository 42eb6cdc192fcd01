/*
 * Sends asynchronous form POST and query-string GET requests through OkHttp and hands the outcome
 * to a caller callback on the main thread. Each public call builds headers with addHeaders, makes
 * a fresh client with getOkHttpClient (TLS set up by setSSL), and enqueues the call with an
 * OkHttpClientCallBack wrapper. That wrapper re-sends the same request after a failure, or after a
 * JSON reply whose ret differs from the expected one, until the retry count from OkHttpInfo is
 * used up. Then it delivers the last result. The singleton has no fields, so per-request state
 * lives only in each wrapper.
 */
package com.jaltano.nativecrashcatching.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jaltano.nativecrashcatching.capi.OkHttpInterface;
import com.jaltano.nativecrashcatching.entity.OkHttpInfo;
import com.jaltano.nativecrashcatching.utils.ApkInfoUtils;

import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Okhttp3 网络请求
 *
 */
public class OkHttpClientInstance {

    private static final OkHttpClientInstance instance = new OkHttpClientInstance();

    public static OkHttpClientInstance getInstance(){
        return instance;
    }



    /**
     * 获取 OkHttpClient
     * @param time       网络请求超时时间
     * @return
     */
    private OkHttpClient getOkHttpClient(long time) {
        // A new client is built for every request and every retry, with a fixed 10-second connect
        // timeout and a read timeout of time seconds.
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        // setSSL has to run before build() so that its socket factory becomes part of the client.
        setSSL(builder);
        OkHttpClient mOkHttpClient = builder
                //设置超时时间
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(time, TimeUnit.SECONDS)
                .build();
        return mOkHttpClient;
    }

    /**
     * Every request starts with an Accept-Language header from the default locale, such as
     * "zh-CN". Caller headers are then added with addHeader, which appends, so a caller-supplied
     * Accept-Language becomes a second value rather than a replacement. Values go through
     * String.valueOf, so a null value is sent as "null".
     */
    private Request.Builder addHeaders(final HashMap<String, Object> headerData) {
        Request.Builder builder = new Request.Builder();
        String language = ApkInfoUtils.getLanguage();
        builder.addHeader("Accept-Language", language);

        if (headerData != null) {
            Set<String> set = headerData.keySet();
            for (String key : set) {
                String val = String.valueOf(headerData.get(key));
                builder.addHeader(key, val);
            }
        }
        return builder;
    }

    /**
     * post请求
     */
    public Call post(String url, HashMap<String, Object> params,
                         OkHttpInterface.CallBack callBack) {
        return post(url, params, new OkHttpInfo(), callBack);
    }

    /**
     * Builds a form body from params, with values through String.valueOf; null params give an
     * empty form. The returned Call covers only the first attempt, because retries create new Call
     * objects inside the wrapper. If anything throws before enqueue, the caller's onFailure runs
     * at once on the calling thread with code -1, and null is returned.
     */
    public Call post(String url, HashMap<String, Object> params, OkHttpInfo info,
                         OkHttpInterface.CallBack callBack) {
        Call result = null;
        try {
            // 提交文本数据
            FormBody.Builder builder = new FormBody.Builder();
            if (params != null) {
                Set<String> set = params.keySet();
                for (String key : set) {
                    builder.add(key, String.valueOf(params.get(key)));
                }
            }

            RequestBody body = builder.build();

            // 构建Request
            Request request = addHeaders(info.getHeaderData()).url(url).post(body).build();

            // 获取call 对象
            Call call = getOkHttpClient(info.getTime()).newCall(request);

            // 异步post请求
            call.enqueue(new OkHttpClientCallBack(callBack, info));
            result = call;
        } catch (Throwable e) {
            e.printStackTrace();
            callBack.onFailure(-1, null, "调用网络请求错误");
        }
        return result;
    }

    /**
     * get请求
     */
    public Call get(String url, HashMap<String, Object> params, OkHttpInterface.CallBack callBack) {
        return get(url, params, new OkHttpInfo(), callBack);
    }


    /**
     * Only values are URL-encoded (UTF-8, space becomes "+"); keys go in as given. As in post, an
     * exception here fails the callback with code -1 and returns null.
     */
    public Call get(String url, HashMap<String, Object> params, OkHttpInfo info, OkHttpInterface.CallBack callBack) {
        Call result = null;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            if (params != null) {
                Set<String> set = params.keySet();
                for (String key : set) {
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append("&");
                    }
                    stringBuilder.append(String.format("%s=%s", key, URLEncoder.encode(String.valueOf(params.get(key)), "utf-8")));
                }
            }
            // With params {a: "x y", b: 1}, the query is a=x+y&b=1 in HashMap order, and the
            // result is url + "?a=x+y&b=1". An empty query leaves url unchanged, and "?" is added
            // whenever there is a query.
            String getUrl = String.format("%s%s", url, TextUtils.isEmpty(stringBuilder)?stringBuilder.toString():"?" + stringBuilder.toString());


            // 构建Request
            Request request = addHeaders(info.getHeaderData()).url(getUrl).build();

            // 获取call 对象
            Call call = getOkHttpClient(info.getTime()).newCall(request);

            // 异步get请求
            call.enqueue(new OkHttpClientCallBack(callBack, info));
            result = call;
        } catch (Throwable e) {
            e.printStackTrace();
            callBack.onFailure(-1, null, "调用网络请求错误");
        }
        return result;
    }

    /**
     * The same wrapper object is enqueued again for every retry of one logical request, so num,
     * the count of re-sends already made, carries across attempts.
     */
    private class OkHttpClientCallBack extends OkHttpInterface {
        private int num = 0;
        private OkHttpInterface.CallBack callBack;
        private OkHttpInfo info;

        private OkHttpClientCallBack(final OkHttpInterface.CallBack okHttpCallBack, OkHttpInfo okHttpInfo) {
            callBack = okHttpCallBack;
            info = okHttpInfo;
        }

        @Override
        public void onSuccess(final int code, final Call call, final Response response, final String data) {
            try {
                if (!TextUtils.isEmpty(data)) {
                    // A body that is not a JSON object counts as one with no "ret".
                    JSONObject json = data.trim().startsWith("{") ? new JSONObject(data) : new JSONObject();
                    int ret = json.optInt("ret", -1);
                    // A retry needs three things: a target ret other than -999, retries left, and
                    // a reply ret that differs from the target. For example, with getRet() 0 and
                    // getRetryNum() 2, replies of {"ret":1} cause two re-sends, and the third
                    // reply is delivered whatever its ret. An empty body skips this check.
                    if (info.getRet() != -999 && num < info.getRetryNum() && ret != info.getRet()) {
                        num++;
                        // This re-sends the identical request on a new client with the same
                        // timeout. Returning here keeps the intermediate reply from reaching the
                        // caller.
                        Call newCall = getOkHttpClient(info.getTime()).newCall(call.request());
                        newCall.enqueue(this);
                        return;
                    }
                }
                // The caller's callback runs on the main thread, and anything it throws is caught
                // and printed there.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (callBack != null) {
                                callBack.onSuccess(code, call, response, data);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(final int code,final Call call,final String message) {
            // Failures share num with the ret-based retries, so retryNum limits the total number
            // of re-sends, whatever caused them. Only the last failure's code and message reach
            // the caller.
            if (num < info.getRetryNum()) {
                num++;
                Call newCall = getOkHttpClient(info.getTime()).newCall(call.request());
                newCall.enqueue(this);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (callBack != null) {
                                callBack.onFailure(code, call, message);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });

            }

        }
    }

    /**
     * 使用系统默认证书校验
     * @param okBuilder
     */
    public void setSSL(final OkHttpClient.Builder okBuilder) {
        try {
            // 获取系统默认证书管理器
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            // Initialising with a null KeyStore selects the platform's default CA store. The first
            // trust manager is cast to X509TrustManager because OkHttp needs one together with the
            // socket factory. If any step throws, the builder keeps OkHttp's own TLS defaults.
            X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            // 通过ssl管理器获得ssl 套接字工厂
            okBuilder.sslSocketFactory(sc.getSocketFactory(), trustManager);
        } catch (Throwable e) {
        }

    }
}
