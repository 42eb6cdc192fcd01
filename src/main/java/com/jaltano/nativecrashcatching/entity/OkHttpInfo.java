package com.jaltano.nativecrashcatching.entity;

import java.util.HashMap;

/**
 * Settings of one request: extra headers, read timeout in seconds, the "ret" value a reply must
 * carry (-999: not checked) and how many times a request is re-sent.
 */
public class OkHttpInfo {

    private HashMap<String, Object> headerData;
    private long time = 15;
    private int ret = 0;
    private int retryNum = 0;

    public HashMap<String, Object> getHeaderData() {
        return headerData;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getRet() {
        return ret;
    }

    public int getRetryNum() {
        return retryNum;
    }

    public void setRetryNum(int retryNum) {
        this.retryNum = retryNum;
    }
}
