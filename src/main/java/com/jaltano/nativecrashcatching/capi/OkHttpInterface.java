package com.jaltano.nativecrashcatching.capi;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Turns OkHttp's callbacks into onSuccess(httpCode, call, response, body text) for a 2xx answer and
 * onFailure(code, call, message) otherwise; -1 marks a request that got no answer or no readable
 * body. Both run on OkHttp's thread.
 */
public abstract class OkHttpInterface implements Callback {

    public interface CallBack {
        void onSuccess(int code, Call call, Response response, String data);

        void onFailure(int code, Call call, String message);
    }

    public abstract void onSuccess(int code, Call call, Response response, String data);

    public abstract void onFailure(int code, Call call, String message);

    @Override
    public void onFailure(Call call, IOException e) {
        onFailure(-1, call, String.valueOf(e.getMessage()));
    }

    @Override
    public void onResponse(Call call, Response response) {
        String data;
        try (ResponseBody body = response.body()) {
            data = body == null ? "" : body.string();
        } catch (IOException e) {
            onFailure(call, e);
            return;
        }
        if (response.isSuccessful()) {
            onSuccess(response.code(), call, response, data);
        } else {
            onFailure(response.code(), call, data);
        }
    }
}
