/*
 * Builds an S3-compatible client from the "ecloud_" keys of a server-supplied configuration map
 * and puts one file into a bucket with public-read access. uploadImage copies the credentials,
 * endpoint and bucket into a smaller map, configures the client and hands it to asyncUpLoad. That
 * method attaches a progress listener and calls putObject; the listener turns completed, failed
 * and canceled events into OnAsyncUpLoadListener calls. Exceptions thrown in either step go to
 * onFailure.
 */
package com.pelnelix.ventures.model;

import android.content.Context;
import android.text.TextUtils;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.google.gson.internal.LinkedTreeMap;

import java.io.File;

public class TMUploadUtilCtyun {

    public void uploadImage(Context context, String fileName, String inputFile, final LinkedTreeMap linkedTreeMap, final OnAsyncUpLoadListener onAsyncUpLoadListener) {
        try {
            // A missing "ecloud_" key makes toString throw, which the catch below reports through
            // onFailure before any client is built.
            final LinkedTreeMap s3Config=new LinkedTreeMap();
            s3Config.put("AccessKeyId",linkedTreeMap.get("ecloud_accessKeyId").toString());
            s3Config.put("AccessKeySecret",linkedTreeMap.get("ecloud_secretAccessKey").toString());
            s3Config.put("Endpoint",linkedTreeMap.get("ecloud_endpoint").toString());
            s3Config.put("bucket",linkedTreeMap.get("ecloud_Bucket").toString());

            ClientConfiguration cc = new ClientConfiguration();
            // 30 * 1000 ms, i.e. 30 seconds, for both connecting and reading.
            cc.setConnectionTimeout(30 * 1000);
            cc.setSocketTimeout(30 * 1000);
            // This sets a JVM-wide system property, so it applies to every S3 client in the
            // process, not only this one.
            System.setProperty("com.amazonaws.services.s3.enableV4", "false");
            S3ClientOptions clientOptions = S3ClientOptions.builder().setPayloadSigningEnabled(false).build();
            AmazonS3 ocsService = new AmazonS3Client(new BasicAWSCredentials(s3Config.get("AccessKeyId").toString(), s3Config.get("AccessKeySecret").toString()), cc);
            ocsService.setEndpoint(s3Config.get("Endpoint").toString());
            ocsService.setS3ClientOptions(clientOptions);

            asyncUpLoad(fileName, inputFile, s3Config, onAsyncUpLoadListener, ocsService);
        } catch (Exception e) {
            onAsyncUpLoadListener.onFailure(e);
        }
    }

    //异步上传
    private void asyncUpLoad(final String fileName, final String inputFilePath, final LinkedTreeMap linkedTreeMap, final OnAsyncUpLoadListener onAsyncUpLoadListener, final AmazonS3 ocsService) {
        try {
            // An empty fileName or path skips the upload without calling either onSuccess or
            // onFailure.
            if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(inputFilePath)) {
                File inputFile = new File(inputFilePath);
                final PutObjectRequest request = new PutObjectRequest(linkedTreeMap.get("bucket").toString(), fileName, inputFile);

                ObjectMetadata objectMetadata = new ObjectMetadata();
                request.setMetadata(objectMetadata);
                // 设置进度监听，根据事件回调成功或失败
                request.setGeneralProgressListener(new ProgressListener() {
                    // Success comes from the COMPLETED event, on the thread doing the transfer,
                    // and passes the request and client so the caller can build the object URL;
                    // other event codes, such as byte-transfer events, are ignored.
                    public void progressChanged(final ProgressEvent progressEvent) {
                        if(progressEvent.getEventCode()==ProgressEvent.COMPLETED_EVENT_CODE){
                            onAsyncUpLoadListener.onSuccess(request, ocsService);
                        }else if(progressEvent.getEventCode()==ProgressEvent.FAILED_EVENT_CODE){
                            onAsyncUpLoadListener.onFailure(new Exception("上传失败"));
                        }else if(progressEvent.getEventCode()==ProgressEvent.CANCELED_EVENT_CODE){
                            onAsyncUpLoadListener.onFailure(new Exception("上传失败"));
                        }
                    }
                });

                // 调用上传接口
                ocsService.putObject(request.withCannedAcl(CannedAccessControlList.PublicRead));
            }
        } catch (Exception e) {
            onAsyncUpLoadListener.onFailure(e);
        }
    }

    public interface OnAsyncUpLoadListener {
        void onProgress(PutObjectRequest request, Long currentSize, Long totalSize);

        /**
         * The client is handed back so the caller builds the URL against the same endpoint the
         * file was put to.
         */
        void onSuccess(PutObjectRequest request, AmazonS3 ocsService);

        void onFailure(Exception e);
    }
}
