/*
 * Uploads a local file and reports its public URL through OnListener, picking the storage backend
 * at run time from a configuration the server returns. upload stores the context and model manager
 * in fields, then getUploadConfig requests the settings. A response with code 200 and an
 * "upload_type" of "oss" or "osstyy" starts a new thread that hands the file and the whole config
 * map to TMUploadUtil or TMUploadUtilCtyun. Any other type sends the file through the model
 * manager's "local" file upload. On the two storage branches the listener is called from that
 * background thread.
 */
package com.pelnelix.ventures.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.pelnelix.ventures.api.TMResponse;
import com.pelnelix.ventures.api.callback.RxResultCallback;

import java.io.File;

public class TMUploadUnify {

    private OSSClient oss;
    /**
     * Set by upload and read by getUploadConfig, so upload must run first; a second call on the
     * same instance replaces this and mContext.
     */
    private TMModelManager tmModelManager;
    /**
     * One Gson instance serves both for logging results and for turning the local-upload response
     * data into a JsonObject.
     */
    private Gson gson = new Gson();
    private Context mContext;

    /**
     * imagePath is the local file to send and fileName the name it is stored under; on the storage
     * branches the same fileName is also used to build the URL handed to onSuccess.
     */
    public void upload(Context context, final String imagePath, final String fileName, final OnListener onListener) {
        mContext = context;
        tmModelManager = TMModelManager.getInstance(mContext);
        getUploadConfig(imagePath, fileName, onListener);
    }

    /**
     * 获取上传文件配置信息
     */
    private void getUploadConfig(final String imagePath, final String fileName, final OnListener onListener) {
        // Errors and cancellation of the config request both end in onFailure with the same fixed
        // message; only onNext goes on to choose an upload route.
        RxResultCallback<TMResponse> callback = new RxResultCallback<TMResponse>() {
            @Override
            public void onError(Object tag, Throwable e) {
                e.printStackTrace();
                onListener.onFailure(new Exception("获取上传配置失败"));
            }

            @Override
            public void onNext(Object tag, int id, String note, final TMResponse tmResponse) {
                // Any code other than 200 fails with the server's own message from getMsg.
                if (tmResponse.getCode() == 200) {
                    // 配置中含有存储密钥，不打印完整响应
                    Log.i("XXX", "onNext: " + tmResponse.getCode());
                    // Gson deserializes a JSON object into a LinkedTreeMap, so the cast assumes
                    // the server sent an object; the map is passed on whole, and each upload
                    // helper reads its own keys from it.
                    final LinkedTreeMap linkedTreeMap = (LinkedTreeMap) tmResponse.getData();
                    if (linkedTreeMap.containsKey("upload_type")) {
                        if (linkedTreeMap.get("upload_type").toString().equals("oss")) {
                            // The upload runs on a plain new thread, so OnListener calls from this
                            // branch arrive off the main thread and a caller that updates views
                            // must post back itself.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    TMUploadUtil tmUploadUtil = new TMUploadUtil();
                                    tmUploadUtil.uploadImage(mContext, oss, fileName, imagePath, linkedTreeMap,
                                            new TMUploadUtil.OnAsyncUpLoadListener() {
                                                @Override
                                                public void onProgress(final com.alibaba.sdk.android.oss.model.PutObjectRequest request, final Long currentSize, final Long totalSize) {
                                                    Log.i("XXX", currentSize.toString() + "totalSize:" + totalSize.toString());
                                                    onListener.onProgress(currentSize, totalSize);
                                                }

                                                @Override
                                                public void onSuccess(final com.alibaba.sdk.android.oss.model.PutObjectRequest request, PutObjectResult result, Object directory, final OSSClient oss) {
                                                    Log.i("XXX", gson.toJson(result) + "directory:" + directory.toString());
                                                    // The default URL is the client's public URL for the
                                                    // "bucket" value and fileName; a non-empty "cdn"
                                                    // value replaces it, e.g. cdn "img.host" and
                                                    // fileName "a.jpg" give "img.host/a.jpg".
                                                    String name = oss.presignPublicObjectURL(linkedTreeMap.get("bucket").toString(), fileName);
                                                    Log.i("XXX name1", name);
                                                    if (linkedTreeMap.get("cdn") != null) {//判断下cdn是否配置，不是必填
                                                        if (!TextUtils.isEmpty(linkedTreeMap.get("cdn").toString())) {
                                                            name = linkedTreeMap.get("cdn").toString() + "/" + fileName;//拼接cdn前置返回url
                                                        }
                                                    }
                                                    Log.i("XXX name2", name);
                                                    onListener.onSuccess(name);
                                                }

                                                @Override
                                                public void onFailure(com.alibaba.sdk.android.oss.model.PutObjectRequest request, Object directory, ServiceException e) {
                                                    onListener.onFailure(e);
                                                    Log.i("XXX name", "阿里云上传失败" + e.getMessage());
                                                }
                                            });
                                }
                            }).start();
                        } else if (linkedTreeMap.get("upload_type").toString().equals("osstyy")) {
                            // Same threading as the "oss" branch: TMUploadUtilCtyun blocks this
                            // thread inside putObject and reports back from it.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    TMUploadUtilCtyun tmUploadUtilCtyun = new TMUploadUtilCtyun();
                                    tmUploadUtilCtyun.uploadImage(mContext, fileName, imagePath, linkedTreeMap, new TMUploadUtilCtyun.OnAsyncUpLoadListener() {
                                        @Override
                                        public void onProgress(final PutObjectRequest request, final Long currentSize, final Long totalSize) {
                                            Log.i("XXX", currentSize.toString() + "totalSize:" + totalSize.toString());
                                            onListener.onProgress(currentSize, totalSize);
                                        }

                                        @Override
                                        public void onSuccess(final PutObjectRequest request, final AmazonS3 oss) {
                                            // getUrl builds the URL from the client's endpoint,
                                            // the "ecloud_Bucket" value and fileName; a non-empty
                                            // "ecloud_Cdn" takes precedence in the same way as
                                            // "cdn" above.
                                            String name = oss.getUrl(linkedTreeMap.get("ecloud_Bucket").toString(), fileName).toString();
                                            Log.i("XXX name1", name);
                                            if (linkedTreeMap.get("ecloud_Cdn") != null) {//判断下cdn是否配置，不是必填
                                                if (!TextUtils.isEmpty(linkedTreeMap.get("ecloud_Cdn").toString())) {
                                                    name = linkedTreeMap.get("ecloud_Cdn").toString() + "/" + fileName;//拼接cdn前置返回url
                                                }
                                            }
                                            onListener.onSuccess(name);
                                            Log.i("XXX name2", name);
                                        }

                                        @Override
                                        public void onFailure(Exception e) {
                                            Log.i("XXX name", "天翼云上传失败" + e.getMessage());
                                            onListener.onFailure(e);
                                        }
                                    });
                                }
                            }).start();
                        } else {
                            // Every other upload_type value, unknown ones included, falls back to
                            // the server's own upload with the "local" type; no extra thread is
                            // started for this branch.
                            tmModelManager.fileUpload("local", new File(imagePath), fileName, new RxResultCallback<TMResponse>() {
                                @Override
                                public void onError(Object tag, Throwable e) {
                                    Log.i(TAG, "xxx:onError ");
                                    onListener.onFailure(new Exception("本地上传失败"));
                                }

                                @Override
                                public void onCancel(Object tag, Throwable cause) {
                                    Log.i(TAG, "xxx:onCancel ");
                                    onListener.onFailure(new Exception("本地上传失败"));
                                }

                                @Override
                                public void onNext(Object tag, int id, String note, TMResponse tmResponse) {
                                    Log.i(TAG, "xxx:fileUpload " + gson.toJson(tmResponse));
                                    if (tmResponse.getCode() == 200) {
                                        // The data is serialized back to JSON and parsed as a
                                        // JsonObject so fields can be read whatever map type Gson
                                        // produced; success needs a non-empty "url" string, and
                                        // anything else is reported as a local upload failure.
                                        JsonObject jsonObject = gson.fromJson(gson.toJson(tmResponse.getData()), JsonObject.class);
                                        if (jsonObject != null && jsonObject.has("url") && !TextUtils.isEmpty(jsonObject.get("url").getAsString())) {
                                            String imageUrl = jsonObject.get("url").getAsString();
                                            onListener.onSuccess(imageUrl);
                                        } else {
                                            onListener.onFailure(new Exception("本地上传失败"));
                                        }
                                    } else {
                                        onListener.onFailure(new Exception("本地上传失败"));
                                    }
                                }
                            });
                        }
                    } else {
                        // A 200 response that lacks "upload_type" is treated as a configuration
                        // failure.
                        onListener.onFailure(new Exception("获取上传配置失败"));
                    }
                } else {
                    onListener.onFailure(new Exception(tmResponse.getMsg()));
                }
            }

            @Override
            public void onCancel(Object tag, Throwable cause) {
                onListener.onFailure(new Exception("获取上传配置失败"));
            }
        };
        // The request carries a value from TMUploadUtil.getRandom, and its result comes back
        // through the callback built above.
        tmModelManager.getUploadConfig(TMUploadUtil.getRandom(), callback);
    }

    /**
     * Callback contract for upload: onProgress forwards the progress pair from the upload helpers,
     * onSuccess receives the final URL, and onFailure receives the error.
     */
    public interface OnListener {
        void onProgress(Long totalProgress, Long totalSize);

        void onSuccess(String url);

        void onFailure(Exception e);
    }


}
