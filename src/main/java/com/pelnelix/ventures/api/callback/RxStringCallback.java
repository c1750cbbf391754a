/*
 * Callback for requests that deliver the raw response text, with separate error and cancel paths
 * keyed by a request tag.
 */
package com.pelnelix.ventures.api.callback;

/**
 * 接口回调：原样返回响应文本，在主线程回调
 */
public abstract class RxStringCallback {

    public String TAG = "RxStringCallback";

    public abstract void onNext(Object tag, String response);

    public abstract void onError(Object tag, Throwable e);

    public abstract void onCancel(Object tag, Throwable e);
}
