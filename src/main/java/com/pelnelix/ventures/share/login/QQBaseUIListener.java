/*
 * Adapts the QQ SDK callback interface. onComplete routes to the overridable doComplete, and all
 * three callbacks only log by default.
 */
package com.pelnelix.ventures.share.login;

import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ 回调基类：onComplete 交给 doComplete
 */
public class QQBaseUIListener implements IUiListener {

    private static final String TAG = "QQBaseUIListener";

    @Override
    public void onComplete(Object response) {
        doComplete(response);
    }

    /**
     * Subclasses override this to handle the response, and onComplete routing stays unchanged. The
     * default only logs it.
     */
    protected void doComplete(Object response) {
        Log.i(TAG, "complete: " + response);
    }

    @Override
    public void onError(UiError e) {
        // Logs the error code and message. No error is passed on to other code.
        Log.i(TAG, "error: " + e.errorCode + " " + e.errorMessage);
    }

    @Override
    public void onCancel() {
        Log.i(TAG, "cancel");
    }
}
