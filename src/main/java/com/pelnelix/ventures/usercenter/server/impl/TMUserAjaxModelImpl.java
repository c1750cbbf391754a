/*
 * Provides the request path used by every endpoint method: endpoint → url plus get, or post →
 * send. send applies the header map, enqueues the call on one shared OkHttpClient and posts the
 * result back to the main thread. Each callback receives the request's encoded path as its tag, so
 * one callback can serve several requests. The header map is empty here and is filled by
 * subclasses such as the logged-in model. getInstance builds a new object on every call.
 */
package com.pelnelix.ventures.usercenter.server.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.config.TMServerConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 用户相关接口（无需登录）。请求发往 TMServerConfig.BASE_URL，回调在主线程
 */
public class TMUserAjaxModelImpl {

    /**
     * Shared by every instance, so all requests reuse one client and its connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper, so onNext and onError always run on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Copied into each request by send. It is empty unless a subclass fills it.
     */
    protected final Map<String, String> header = new HashMap<>();

    public static TMUserAjaxModelImpl getInstance(Context context) {
        return new TMUserAjaxModelImpl();
    }

    /**
     * 统计下载（首次打开应用）
     */
    public void addDownload(String type, RxStringCallback callback) {
        post("/api/download", new FormBody.Builder().add("type", type).build(), callback);
    }

    /**
     * 个人中心页面配置
     */
    public void getMemberPageOne(RxStringCallback callback) {
        get(url("/api/member/page_one"), callback);
    }

    public void getConfigs(RxStringCallback callback) {
        get(url("/api/configs"), callback);
    }

    public void getAdvList(RxStringCallback callback) {
        get(url("/api/adv"), callback);
    }

    /**
     * 发送短信验证码
     */
    public void sendCode(String mobile, RxStringCallback callback) {
        post("/api/sms/send", new FormBody.Builder().add("mobile", mobile).build(), callback);
    }

    /**
     * 验证码登录，data 为 {"token":..,"member":{..}}
     */
    public void login(String mobile, String code, RxStringCallback callback) {
        post("/api/member/login", new FormBody.Builder().add("mobile", mobile).add("code", code).build(), callback);
    }

    /**
     * 第三方登录（ShareActivity 返回的 type、uid、member_name、head_pic、sex），data 同 login
     */
    public void loginThird(Map<String, Object> data, RxStringCallback callback) {
        // Each entry becomes a form field. String.valueOf turns numbers into text, for example sex
        // 1 becomes "1", and turns a null value into "null".
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            body.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        post("/api/member/login_third", body.build(), callback);
    }

    protected HttpUrl.Builder url(String path) {
        // The path is appended directly to BASE_URL. HttpUrl.get throws IllegalArgumentException
        // when the result is not a valid http or https URL.
        return HttpUrl.get(TMServerConfig.BASE_URL + path).newBuilder();
    }

    protected void get(HttpUrl.Builder url, RxStringCallback callback) {
        send(new Request.Builder().url(url.build()).get(), callback);
    }

    protected void post(String path, RequestBody body, RxStringCallback callback) {
        // POST endpoints pass only a path because their parameters travel in the body, not the
        // query.
        send(new Request.Builder().url(url(path).build()).post(body), callback);
    }

    /**
     * 发出请求：收到响应回调 onNext(响应文本)，网络失败回调 onError
     */
    public void send(Request.Builder builder, final RxStringCallback callback) {
        for (Map.Entry<String, String> entry : header.entrySet()) {
            // header() replaces any value already set under the same name, so the map wins over
            // earlier builder headers.
            builder.header(entry.getKey(), entry.getValue());
        }
        final Request request = builder.build();
        // The tag is the path only, without the query. For example, both messageList calls carry
        // the tag "/api/message/list".
        final Object tag = request.url().encodedPath();
        // enqueue runs the call on OkHttp's background threads, which is why every callback below
        // is reposted through mainHandler.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                mainHandler.post(() -> callback.onError(tag, e));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    // The body is read fully on the background thread. Any HTTP status reaches
                    // onNext with its text, and the callback decides what counts as success.
                    final String body = response.body().string();
                    mainHandler.post(() -> callback.onNext(tag, body));
                } catch (IOException e) {
                    mainHandler.post(() -> callback.onError(tag, e));
                } finally {
                    // Closing in finally releases the connection even when reading the body fails.
                    response.close();
                }
            }
        });
    }
}
