/*
 * Uploads a local file to OSS using a config map with bucket, Endpoint, AccessKeyId and
 * AccessKeySecret entries. getRandom gives a six-digit number for the config request. uploadImage
 * reuses a given OSSClient or builds one from the map, then starts an asynchronous put of the file
 * under the given object name. It reports progress, success and failure through
 * OnAsyncUpLoadListener, passing the bucket as the directory argument.
 */
package com.pelnelix.ventures.model;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Random;

/**
 * 阿里云 OSS 上传：配置中的 AccessKeyId、AccessKeySecret、Endpoint、bucket
 */
public class TMUploadUtil {

    /**
     * 请求上传配置时带的随机数
     */
    public static String getRandom() {
        // nextInt(900000) gives 0 to 899999, so the result always lies between 100000 and 999999;
        // for example, 42 gives 100042.
        return String.valueOf(100000 + new Random().nextInt(900000));
    }

    /**
     * 传入的 oss 为空时按配置创建客户端
     */
    public void uploadImage(Context context, OSSClient oss, String fileName, String imagePath, LinkedTreeMap linkedTreeMap, final OnAsyncUpLoadListener onAsyncUpLoadListener) {
        // An empty name or path skips the upload, and the listener is not called at all.
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(imagePath)) {
            return;
        }
        // The map must hold a bucket entry; a missing key throws on toString before any listener
        // call.
        final String bucket = linkedTreeMap.get("bucket").toString();
        // A passed-in client is used as is, with its own endpoint and credentials; from the map,
        // only the bucket is used in that case.
        if (oss == null) {
            ClientConfiguration conf = new ClientConfiguration();
            // Connect and read timeouts are both 30 s (30 * 1000 ms).
            conf.setConnectionTimeout(30 * 1000);
            conf.setSocketTimeout(30 * 1000);
            // Retries are off, so one failed attempt goes straight to onFailure.
            conf.setMaxErrorRetry(0);
            oss = new OSSClient(context, linkedTreeMap.get("Endpoint").toString(),
                    new OSSPlainTextAKSKCredentialProvider(linkedTreeMap.get("AccessKeyId").toString(),
                            linkedTreeMap.get("AccessKeySecret").toString()), conf);
        }
        // Copied into a final local because the callbacks below need a fixed reference to the
        // client in use.
        final OSSClient client = oss;
        // fileName becomes the object key inside the bucket, and imagePath is the local file that
        // is read for the upload.
        PutObjectRequest put = new PutObjectRequest(bucket, fileName, imagePath);
        // Progress from the SDK is passed straight to the listener on whatever thread the SDK
        // uses.
        put.setProgressCallback((request, currentSize, totalSize) ->
                onAsyncUpLoadListener.onProgress(request, currentSize, totalSize));
        client.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The bucket name goes in as the directory argument, along with the client
                // actually used, which may be the newly built one.
                onAsyncUpLoadListener.onSuccess(request, result, bucket, client);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 网络等客户端错误也以 ServiceException 回调
                if (serviceException == null) {
                    String message = clientException == null ? "上传失败" : clientException.getMessage();
                    // Status code -1 marks a wrapped client-side error; if neither exception is
                    // present, the message falls back to 上传失败.
                    serviceException = new ServiceException(-1, message, null, null, null, null);
                }
                onAsyncUpLoadListener.onFailure(request, bucket, serviceException);
            }
        });
    }

    /**
     * Receives upload events; directory carries the bucket name, and onFailure never receives a
     * null serviceException.
     */
    public interface OnAsyncUpLoadListener {
        void onProgress(PutObjectRequest request, Long currentSize, Long totalSize);

        void onSuccess(PutObjectRequest request, PutObjectResult result, Object directory, OSSClient oss);

        void onFailure(PutObjectRequest request, Object directory, ServiceException serviceException);
    }
}
