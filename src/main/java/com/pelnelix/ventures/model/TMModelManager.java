/*
 * Issues upload-related HTTP requests against TMServerConfig.BASE_URL and turns each text reply
 * into a TMResponse. Both public calls build an OkHttp request and pass it to send. send hands the
 * request to TMUserAjaxModelImpl and adapts its string callback. A reply that parses is passed on
 * with its code and message, while unparsable or empty replies become onError. Errors and cancels
 * are forwarded unchanged. getInstance creates a new object on each call, so callers share no
 * state.
 */
package com.pelnelix.ventures.model;

import android.content.Context;

import com.google.gson.Gson;
import com.pelnelix.ventures.api.TMResponse;
import com.pelnelix.ventures.api.callback.RxResultCallback;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 上传相关接口，响应解析为 TMResponse
 */
public class TMModelManager {

    private final Context context;
    private final Gson gson = new Gson();

    private TMModelManager(Context context) {
        this.context = context;
    }

    public static TMModelManager getInstance(Context context) {
        return new TMModelManager(context);
    }

    /**
     * 获取上传配置
     */
    public void getUploadConfig(String random, RxResultCallback<TMResponse> callback) {
        // BASE_URL is read when the request is built; for example, random 123456 gives BASE_URL +
        // /api/upload/config?random=123456.
        send(new Request.Builder().url(TMServerConfig.BASE_URL + "/api/upload/config?random=" + random).get(), callback);
    }

    /**
     * 上传文件到服务端
     */
    public void fileUpload(String type, File file, String fileName, RxResultCallback<TMResponse> callback) {
        // A multipart form with a type field and the file's bytes under the part named file,
        // labelled with fileName rather than the file's own name.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("type", type)
                .addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        send(new Request.Builder().url(TMServerConfig.BASE_URL + "/api/upload/file").post(body), callback);
    }

    private void send(Request.Builder builder, final RxResultCallback<TMResponse> callback) {
        TMUserAjaxModelImpl.getInstance(context).send(builder, new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                TMResponse tmResponse;
                try {
                    // Gson throws on malformed JSON, and that is reported through onError instead
                    // of reaching the caller's onNext.
                    tmResponse = gson.fromJson(response, TMResponse.class);
                } catch (Exception e) {
                    callback.onError(tag, e);
                    return;
                }
                // Gson returns null for empty input, so a blank reply is turned into an error
                // here.
                if (tmResponse == null) {
                    callback.onError(tag, new Exception("empty response"));
                    return;
                }
                // Code and message are passed separately, so callers can branch on the server code
                // without unpacking the response.
                callback.onNext(tag, tmResponse.getCode(), tmResponse.getMsg(), tmResponse);
            }

            @Override
            public void onError(Object tag, Throwable e) {
                callback.onError(tag, e);
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
                callback.onCancel(tag, e);
            }
        });
    }
}
