/*
 * Immutable result of a signal request. Code 0 means success, and SignalClient reports a timeout
 * as code 20102.
 */
package com.qiniu.droid.rtc.model;

/**
 * 信令请求的应答结果：code 0 为成功
 */
public class SignalResponse {
    private final int code;
    private final String error;

    public SignalResponse(int code, String error) {
        this.code = code;
        this.error = error;
    }

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }
}
