/*
 * Collects a user's real name, ID number and two ID-card photos and submits them for verification.
 * The shared MemberInfo singleton supplies the screen state: its verification status decides which
 * views are editable, and its stored photo URLs are shown. Picking a photo starts an upload, and
 * each successful upload with a non-empty URL writes that URL back into MemberInfo. Saving
 * validates the fields; if uploads are still running it sets a flag, so a later successful upload
 * calls save again. A successful submission marks the status as under review and closes the
 * screen.
 */
package com.pelnelix.ventures.usercenter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.sobey.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.TMResponse;
import com.pelnelix.ventures.api.callback.RxResultCallback;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.model.TMModelManager;
import com.pelnelix.ventures.model.TMUploadUnify;
import com.pelnelix.ventures.model.TMUploadUtil;
import com.pelnelix.ventures.plugins.multi_image_selector.MultiImageSelector;
import com.pelnelix.ventures.tools.TMText;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;
import com.pelnelix.ventures.usercenter.base.NewBaseActivity;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.server.bean.MemberInfo;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UserAuthActivity extends NewBaseActivity {

    /**
     * These values are the request codes for the image selector and also the upload type. The type
     * decides which photo view and which MemberInfo setter get the result: setPicIdcardZ for 1,
     * setPicIdcardF for 2.
     */
    private final int AUTH_IMAGE_1 = 1;
    private final int AUTH_IMAGE_2 = 2;
    private ImageView authIv1, authIv2;
    private TextView nameTv, idTv;
    private TMModelManager tmModelManager;
    private OSSClient oss;
    /**
     * Counts uploads that have started but not finished. goUpload raises it and the UI-thread
     * callbacks lower it; a value above zero makes goSave defer the submission.
     */
    private volatile int uploadNum = 0;
    /**
     * goSave sets this when it is called while uploads are pending. Each later successful upload
     * checks it and calls goSave again.
     */
    private boolean goSave = false;
    /**
     * One shared instance logs responses and reparses upload results as JsonObject.
     */
    private Gson gson = new Gson();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        // Views are looked up before initMessage runs, because initMessage writes into them.
        initView();
        initMessage();
        tmModelManager = TMModelManager.getInstance(this);
    }

    private void initView() {
        TextView titleTv = findViewById(R.id.title_tv);
        titleTv.setText("实名认证");
        authIv1 = findViewById(R.id.auth_image_1);
        authIv2 = findViewById(R.id.auth_image_2);
        nameTv = findViewById(R.id.name_tv);
        idTv = findViewById(R.id.idcard_tv);
    }

    private void initMessage() {
        MemberInfo memberInfo = MemberInfo.getInstance();
        // Stored photo URLs are loaded into the two image views. An empty URL leaves that view
        // with the layout's default image.
        if (!TextUtils.isEmpty(memberInfo.getPicIdcardZ())) {
            Glide.with(this).load(memberInfo.getPicIdcardZ()).into(authIv1);
        }
        if (!TextUtils.isEmpty(memberInfo.getPicIdcardF())) {
            Glide.with(this).load(memberInfo.getPicIdcardF()).into(authIv2);
        }
        nameTv.setText(memberInfo.getRealName());
        idTv.setText(memberInfo.getIdcard());
        View auth_ll = findViewById(R.id.auth_ll);
        TextView save_tv = findViewById(R.id.save_tv);
        //0未认证,1认证成功,2审核中,3认证失败
        switch (memberInfo.getIsCertification()) {
            // Status 0 has no break: it clears name and ID, then falls through to case 3, which
            // shows the photo area. Any value not listed leaves the views as the layout defines
            // them.
            case 0:
                nameTv.setText("");
                idTv.setText("");
            case 3:
                auth_ll.setVisibility(View.VISIBLE);
                break;
            // A verified status locks the form: the photo area and save button are hidden, and the
            // name and ID views are disabled.
            case 1:
                auth_ll.setVisibility(View.GONE);
                save_tv.setVisibility(View.GONE);
                nameTv.setEnabled(false);
                idTv.setEnabled(false);
                break;
            // Under review only relabels the save button; onClick ignores taps on it while the
            // status is 2.
            case 2:
                save_tv.setText("审核中");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The click is reported to the tracking agent before it is handled.
        AutoTrackerAgent.onViewClick(v);
        int id = v.getId();
        if (id == R.id.back_rl) {
            finish();
        } else if (id == R.id.auth_fl_1) {
            //去添加照片
            getImage(AUTH_IMAGE_1);
        } else if (id == R.id.auth_fl_2) {
            //去添加照片
            getImage(AUTH_IMAGE_2);
        } else if (id == R.id.save_tv) {
            // The status is read from MemberInfo at click time, so a status of 2 set by a
            // successful submission also blocks any further save.
            if (MemberInfo.getInstance().getIsCertification() == 2) {
                return;
            }
            goSave();
        }
    }

    /**
     * Opens the selector for a single image, with the camera offered. The request code comes back
     * in onActivityResult and tells which photo slot was picked.
     */
    private void getImage(int requestCode) {
        MultiImageSelector multiImageSelector = MultiImageSelector.create();
        multiImageSelector.single();
        multiImageSelector.showCamera(true);
        multiImageSelector.start(this, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick changes nothing: the photo view keeps its previous image and no upload
        // starts.
        if (resultCode != RESULT_OK) {
            return;
        }
        // The selector returns a list of paths; in single mode only the first entry is used.
        List<String> path = data.getStringArrayListExtra("select_result");
        if (path != null && path.size() > 0) {
            String imagePath = path.get(0);
            // 显示图片
            File file = new File(imagePath);
            // If the file no longer exists, a toast is shown and no upload starts.
            if (!file.exists()) {
                Toast.makeText(this, getString(R.string.common_file_not_exists), Toast.LENGTH_LONG).show();
                return;
            }
            // The local file is shown at once, before the upload finishes, in the slot named by
            // the request code.
            if (requestCode == AUTH_IMAGE_1) {
                Glide.with(this).load(file).into(authIv1);
            } else if (requestCode == AUTH_IMAGE_2) {
                Glide.with(this).load(file).into(authIv2);
            }
            // 上传图片
            goUpload(file, requestCode);
        }
    }

    /**
     * 上传身份证照片
     *
     * @param file 照片文件
     */
    private void goUpload(File file, int type) {
        // The counter is raised before the upload starts, so a save tapped meanwhile is deferred
        // instead of being checked against the old URL. The remote name comes from
        // TMText.getFileName, not from the local file name.
        uploadNum++;
        uploadIdPic(file.getAbsolutePath(), TMText.getFileName(), type);
    }

    /**
     * Uploads through TMUploadUnify. Each callback posts its work with runOnUiThread, so
     * uploadNum, MemberInfo and the toasts are changed only on the main thread.
     */
    private void uploadIdPic(String imagePath, String fileName, int type) {
        new TMUploadUnify().upload(this, imagePath, fileName, new TMUploadUnify.OnListener() {
            @Override
            public void onSuccess(String url) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(UserAuthActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                        // The counter is lowered and the URL stored only when the URL is
                        // non-empty; a deferred save is then retried. Example: with two uploads
                        // pending and save tapped, goSave is true and uploadNum is 2. The first
                        // success lowers it to 1 and goSave defers again; the second lowers it to
                        // 0 and the request is sent.
                        if (!TextUtils.isEmpty(url)) {
                            uploadNum--;
                            if (type == AUTH_IMAGE_1) {
                                MemberInfo.getInstance().setPicIdcardZ(url);
                            } else if (type == AUTH_IMAGE_2) {
                                MemberInfo.getInstance().setPicIdcardF(url);
                            }
                            if (goSave) {
                                goSave();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed upload is no longer pending, so a later save is not deferred.
                        uploadNum--;
                        Toast.makeText(UserAuthActivity.this, UserAuthActivity.this.getString(R.string.common_modify_fail), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onProgress(Long progress, Long total) {

            }
        });
    }

    /**
     * 获取上传参数并上传身份证照片
     *
     * @param imagePath 图片路径
     * @param fileName  文件名
     */
    private void getUploadConfig(String imagePath, String fileName, int type) {
        // Fetches upload parameters, passing a random value from TMUploadUtil, and picks the
        // upload path from the returned upload_type. "oss" uploads through TMUploadUtil on a new
        // thread; any other value posts the file to fileUpload with "local". Both paths end like
        // uploadIdPic: they store the URL for the type, lower uploadNum and retry a deferred save.
        tmModelManager.getUploadConfig(TMUploadUtil.getRandom(), new RxResultCallback<TMResponse>() {
            @Override
            public void onNext(Object tag, int id, String note, TMResponse model) {
                // Any code other than 200 shows the server's message. Codes 501 through 549 also
                // clear the stored user through TMSharedPUtil and post ModifyMemberSuccessEvent.
                if (model.getCode() != 200) {
                    Toast.makeText(UserAuthActivity.this, model.getMsg(), Toast.LENGTH_LONG).show();
                    if (model.getCode() >= 501 && model.getCode() < 550) {
                        TMSharedPUtil.clearTMUser(UserAuthActivity.this);
                        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                    }
                    return;
                }
                Log.i(TAG, "onNext: " + gson.toJson(model));
                // Gson maps an untyped JSON object to a LinkedTreeMap, so the data is read that
                // way. A response without upload_type ends here silently.
                LinkedTreeMap<String, Object> uploadInfo = (LinkedTreeMap<String, Object>) model.getData();
                if (!uploadInfo.containsKey("upload_type")) {
                    return;
                }
                if (uploadInfo.get("upload_type").toString().equals("oss")) {
                    // The OSS upload runs on its own thread; its success callback switches to the
                    // UI thread before it changes any state.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            TMUploadUtil tmUploadUtil = new TMUploadUtil();
                            tmUploadUtil.uploadImage(UserAuthActivity.this, oss, fileName, imagePath, uploadInfo, new TMUploadUtil.OnAsyncUpLoadListener() {
                                @Override
                                public void onProgress(PutObjectRequest request, Long currentSize, Long uploadSize) {
                                    Log.i("XXX", currentSize.toString() + "totalSize:" + uploadSize.toString());
                                }

                                @Override
                                public void onSuccess(PutObjectRequest request, PutObjectResult result, Object callBackRequests, OSSClient ossClient) {
                                    Log.i("XXX", gson.toJson(result) + "directory:" + callBackRequests.toString());
                                    Log.i("XXX name", ossClient.presignPublicObjectURL(uploadInfo.get("bucket").toString(), fileName));
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(UserAuthActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                                            // The stored URL is the presigned public URL built
                                            // from the bucket in the upload parameters and the
                                            // generated file name.
                                            String headUrl = ossClient.presignPublicObjectURL(uploadInfo.get("bucket").toString(), fileName);
                                            if (!TextUtils.isEmpty(headUrl)) {
                                                uploadNum--;
                                                if (type == AUTH_IMAGE_1) {
                                                    MemberInfo.getInstance().setPicIdcardZ(headUrl);
                                                } else if (type == AUTH_IMAGE_2) {
                                                    MemberInfo.getInstance().setPicIdcardF(headUrl);
                                                }
                                                if (goSave) {
                                                    goSave();
                                                }
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(PutObjectRequest request, Object callBackRequests, ServiceException error) {

                                }
                            });
                        }
                    }).start();
                } else {
                    tmModelManager.fileUpload("local", new File(imagePath), fileName, new RxResultCallback<TMResponse>() {
                        @Override
                        public void onCancel(Object tag, Throwable e) {
                            Log.i(TAG, "xxx:onCancel ");
                        }

                        @Override
                        public void onError(Object tag, Throwable e) {
                            Log.i(TAG, "xxx:onError ");
                        }

                        @Override
                        public void onNext(Object tag, int id, String note, TMResponse model) {
                            Log.i(TAG, "xxx:fileUpload " + gson.toJson(model));

                            if (model.getCode() != 200) {
                                Toast.makeText(UserAuthActivity.this, model.getMsg(), Toast.LENGTH_LONG).show();
                                if (model.getCode() >= 501 && model.getCode() < 550) {
                                    TMSharedPUtil.clearTMUser(UserAuthActivity.this);
                                    EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                                }
                                return;
                            }
                            // The data is serialised back to JSON and reparsed as a JsonObject in
                            // order to read url. A missing or empty url ends the callback without
                            // storing anything.
                            JsonObject jsonObject = gson.fromJson(gson.toJson(model.getData()), JsonObject.class);
                            if (jsonObject == null || !jsonObject.has("url") || TextUtils.isEmpty(jsonObject.get("url").getAsString())) {
                                return;
                            }
                            String headUrl = jsonObject.get("url").getAsString();
                            if (!TextUtils.isEmpty(headUrl)) {
                                uploadNum--;
                                if (type == AUTH_IMAGE_1) {
                                    MemberInfo.getInstance().setPicIdcardZ(headUrl);
                                } else if (type == AUTH_IMAGE_2) {
                                    MemberInfo.getInstance().setPicIdcardF(headUrl);
                                }
                                if (goSave) {
                                    goSave();
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
            }

            @Override
            public void onError(Object tag, Throwable e) {
                // A request error prints the stack trace and shows the generic failure toast.
                e.printStackTrace();
                Toast.makeText(UserAuthActivity.this, UserAuthActivity.this.getString(R.string.common_modify_fail), Toast.LENGTH_LONG).show();
            }

        });
    }

    /**
     * 保存
     */
    private void goSave() {
        // Checks run in order: name, ID number, both photo URLs (unless an upload is pending), and
        // pending uploads. Only if all pass is the request sent.
        String name = nameTv.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        String idcard = idTv.getText().toString();
        // An empty ID number passes; only a non-empty one must have 18 characters and pass
        // checkId. The length check runs first because checkId reads index 17.
        if (!TextUtils.isEmpty(idcard)) {
            if (idcard.length() != 18 || !checkId(idcard)) {
                Toast.makeText(this, "请输入正确的18位身份证号", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        MemberInfo memberInfo = MemberInfo.getInstance();
        // Both photo URLs must already be in MemberInfo. They come from earlier verification data
        // or from finished uploads; while an upload is pending the save is deferred below instead.
        if (uploadNum <= 0 && (TextUtils.isEmpty(memberInfo.getPicIdcardZ())
                || TextUtils.isEmpty(memberInfo.getPicIdcardF()))) {
            Toast.makeText(this, "请上传身份证", Toast.LENGTH_SHORT).show();
            return;
        }
        // Reaching here with uploads pending skips the photo check above. The flag then makes the
        // next successful upload call this method again.
        if (uploadNum > 0) {
            goSave = true;
            return;
        }

        // Sends the name, ID number and both photo URLs with an encryption header from
        // TMEncryptBean. The response arrives as a raw string and is parsed here.
        TMLoginedUserAjaxModelImpl.getInstance(UserAuthActivity.this, new TMEncryptBean().getEncryptHeader()).putAuth(name, idcard, memberInfo.getPicIdcardZ(), memberInfo.getPicIdcardF(), new RxStringCallback() {
            @Override
            public void onNext(Object tag, String model) {
                JsonObject jsonObject = new Gson().fromJson(model, JsonObject.class);
                if (jsonObject != null && jsonObject.has("code")) {
                    int code = jsonObject.get("code").getAsInt();
                    // Code 200 marks the member as under review (status 2) locally, notifies
                    // listeners through EventBus and closes the screen.
                    if (code == 200) {
                        Toast.makeText(UserAuthActivity.this, "提交审核成功，请耐心等待审核！", Toast.LENGTH_LONG).show();
                        MemberInfo.getInstance().setIsCertification(2);
                        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                        finish();
                    }
                    if (code >= 501 && code < 550) {
                        TMSharedPUtil.clearTMUser(UserAuthActivity.this);
                        EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                    }
                    // A refusal shows the server's message.
                    if (code != 200 && jsonObject.has("msg")) {
                        Toast.makeText(UserAuthActivity.this, jsonObject.get("msg").getAsString(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A null parse result, or a body without a code, is treated like a network
                    // error.
                    Toast.makeText(UserAuthActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
            }

            @Override
            public void onError(Object tag, Throwable e) {
                Toast.makeText(UserAuthActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 校验身份证号
     *
     * @param id 身份证
     * @return true or false
     */
    private boolean checkId(String id) {
        // 加权因子
        int[] factor = new int[]{7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        // 校验码
        char[] verifyCode = new char[]{'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
        // Each of the first 17 characters must be a digit; each digit is multiplied by its weight
        // and added to the sum. The sum modulo 11 picks the expected last character from
        // verifyCode. Example: seventeen 1s give a sum of 100, since the weights add up to 100.
        // 100 % 11 = 1, so the 18th character must be '0'.
        int sum = 0;
        // The caller checks for 18 characters first, so substring(0, 17) and charAt(17) stay in
        // range.
        String num = id.substring(0, 17);
        // 检验前17位
        for (int i = 0; i < num.length(); i++) {
            if (!Character.isDigit(num.charAt(i))) {
                return false;
            }
            sum += Integer.parseInt(String.valueOf(num.charAt(i))) * factor[i];
        }
        // The index lies in 0..10, matching the 11 entries of verifyCode.
        int index = sum % 11;
        // 判断第18位校验值
        if (index == 2 && id.charAt(17) == 'x') {
            // 此处小写x 当作X校验 直接返回true
            return true;
        }
        // An uppercase 'X' matches index 2 through the table. Any other character that differs
        // from the table entry fails, including a lowercase 'x' at any index other than 2.
        return id.charAt(17) == verifyCode[index];
    }

}
