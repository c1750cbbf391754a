/*
 * Callback for requests whose reply is parsed into an object, with the reply's code and message
 * passed alongside the parsed result.
 */
package com.pelnelix.ventures.api.callback;

/**
 * 接口回调：响应解析为对象后返回，在主线程回调
 */
public abstract class RxResultCallback<T> {

    public String TAG = "RxResultCallback";

    public abstract void onNext(Object tag, int id, String note, T response);

    public abstract void onError(Object tag, Throwable e);

    public abstract void onCancel(Object tag, Throwable e);
}
