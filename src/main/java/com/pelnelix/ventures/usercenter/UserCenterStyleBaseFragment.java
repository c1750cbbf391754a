/*
 * Base for user-center screens: it loads server config and member data, fills the shared header
 * widgets and opens the related activities. On view creation it splits the function list from the
 * arguments into header and other entries, then requests the config. The config keys set the
 * feature flags, and the response ends by calling the subclass's showView whether it succeeds or
 * fails. showMemberInfo renders the stored user, refreshes sign-in status and, unless skipped,
 * fetches member info that parsingMessageData stores and announces over EventBus. The
 * phone-binding screen is checked after both the config and the member info responses, so it opens
 * once both conditions hold, in whichever order they arrive.
 */
package com.pelnelix.ventures.usercenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.log.TMLog;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;
import com.pelnelix.ventures.usercenter.config.TMUCConstant;
import com.pelnelix.ventures.usercenter.event.MemberPointChangeEvent;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.event.RefreshPushStateEvent;
import com.pelnelix.ventures.usercenter.server.bean.MemberInfo;
import com.pelnelix.ventures.usercenter.server.bean.MemberPointSign;
import com.pelnelix.ventures.usercenter.server.bean.NewFunctionBean;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.utils.UrlUtil;
import com.pelnelix.ventures.usercenter.view.BindMobileNewActivity;
import com.pelnelix.ventures.usercenter.view.PcUserHistoryActivity;
import com.pelnelix.ventures.usercenter.view.UserCollectionActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses supply showView and call the protected helpers with their own widgets; the flags
 * below hold their defaults until getConfig's response changes them.
 */
public abstract class UserCenterStyleBaseFragment extends TMFragment {
    /**
     * Set true once the host activity's onActivityCreated has run; nothing here resets it.
     */
    protected boolean isActivityCreated = false;
    protected static final String TAG = "UserCenterStyleBaseFragment";
    /**
     * True when the config key editInformation has the exact value "0"; passed to
     * PersonalDataActivity under the key "editInformation".
     */
    protected boolean cantEditInformation = false;
    /**
     * Set true only by the config key useoldinvite with value "1".
     */
    protected boolean showChannel = false;
    /**
     * Config only moves these away from their defaults: use_newinvite_acinfo and appBindMobile to
     * true on "1", useInvite to false on "0"; nothing resets them.
     */
    protected boolean use_newinvite_acinfo = false;
    protected boolean useInvite = true;
    protected boolean appBindMobile = false;
    /**
     * Replaced by a non-empty config inviteTitle value and stays empty otherwise; only
     * personalData reads it.
     */
    private String inviteTitle = "";
    /**
     * Full function list from the arguments; headerNewFunctionBeans and otherNewFunctionBeans
     * split it by type.
     */
    protected List<NewFunctionBean> newFunctionBeans;
    protected List<NewFunctionBean> headerNewFunctionBeans;
    protected List<NewFunctionBean> otherNewFunctionBeans;
    /**
     * Set by parsingMessageData: true when the member data's mobile is JSON null or empty.
     */
    protected boolean noPhone;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isActivityCreated = true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The lists are created on every view creation, so subclasses get empty lists rather than
        // null when there are no arguments.
        newFunctionBeans = new ArrayList<>();
        headerNewFunctionBeans = new ArrayList<>();
        otherNewFunctionBeans = new ArrayList<>();

        // Without arguments the lists stay empty and the config is not requested, so showView is
        // not triggered from here.
        Bundle extras = getArguments();
        if (extras != null) {
            newFunctionBeans.clear();
            otherNewFunctionBeans.clear();
            newFunctionBeans.addAll((List<NewFunctionBean>) extras.getSerializable(TMUCConstant.BundleParam.USER_CENTER_FUNCTION_LIST));
            if (newFunctionBeans != null){
                for (NewFunctionBean newFunctionBean :newFunctionBeans) {
                    // Exact match on "header"; any other type value goes to the other list, so
                    // each entry lands in exactly one of the two.
                    if (newFunctionBean.getType().equals("header")){
                        headerNewFunctionBeans.add(newFunctionBean);
                    }else {
                        otherNewFunctionBeans.add(newFunctionBean);
                    }
                }
            }
            // The config request is asynchronous; flags read before its response still hold their
            // defaults.
            getConfig();

        }
    }

    /**
     * Logged in means a stored user exists and its member code is non-empty; a stored user with an
     * empty code counts as logged out.
     */
    protected boolean isLogin() {
        TMUser user = TMSharedPUtil.getTMUser(getActivity());
        if (user != null && !TextUtils.isEmpty(user.getMember_code())) {
            return true;
        }
        return false;
    }


    protected void goToPcUserHistoryActivity() {
        Intent intent = new Intent(getActivity(), PcUserHistoryActivity.class);
        startActivity(intent);
    }

    protected void goToUserCollectionActivity() {
        Intent intent = new Intent(getActivity(), UserCollectionActivity.class);
        startActivity(intent);
    }

    protected void login() {
        startActivity(new Intent(getActivity(), LoginByValidateCodeActivity.class));
    }


    /**
     * Passes a snapshot of the flags at call time; if config has not answered yet, the defaults
     * are sent.
     */
    protected void personalData() {
        Intent intent = new Intent(getActivity(), PersonalDataActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("editInformation", cantEditInformation);
        bundle.putBoolean("showChannel", showChannel);
        // Both must allow it, e.g. use_newinvite_acinfo "1" with useInvite "0" gives false.
        boolean showNewInvite = use_newinvite_acinfo && useInvite;
        bundle.putBoolean("showNewInvite",showNewInvite);
        bundle.putString("inviteTitle",inviteTitle);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 当前用户收藏，历史记录数量
     */
    protected void requestCollectionAndHistory(TextView collection, TextView history) {
        // Without a stored user nothing is requested and both TextViews keep their text.
        TMUser tmUser = TMSharedPUtil.getTMUser(getActivity());
        if (null == tmUser) {
            return;
        }
        TMEncryptBean encryptBean = new TMEncryptBean();
        TMLoginedUserAjaxModelImpl.getInstance(getActivity(), encryptBean.getEncryptHeader())
                .getStarAndFoot(tmUser.getMember_code(), new RxStringCallback() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onNext(Object tag, String response) {
                        Log.d(TAG, "onNext: " + response);
                        JsonObject object = new Gson().fromJson(response, JsonObject.class);
                        if (null != object) {
                            // The code value itself is never compared; any response carrying code,
                            // data, starNum and footprintNum updates both views, while a missing
                            // key leaves both unchanged.
                            if (!object.has("code")) {
                                return;
                            }
                            if (!object.has("data")) {
                                return;
                            }
                            JsonObject dataObject = object.get("data").getAsJsonObject();
                            if (!dataObject.has("starNum")) {
                                return;
                            }
                            if (!dataObject.has("footprintNum")) {
                                return;
                            }
                            collection.setText(dataObject.get("starNum").getAsString());
                            history.setText(dataObject.get("footprintNum").getAsString());
                        }
                    }

                    // Failures and cancels are ignored, leaving the counts as they were.
                    @Override
                    public void onError(Object tag, Throwable e) {

                    }

                    @Override
                    public void onCancel(Object tag, Throwable e) {

                    }
                });
    }


    /**
     * 解析消息数据
     */
    protected void parsingMessageData(JsonObject object) {
        // Callers must ensure code exists; showMemberInfo only passes objects that have it.
        int code = object.get("code").getAsInt();
        if (200 == code) {
            if (!object.has("data")) {
                return;
            }
            JsonObject dataObject = object.getAsJsonObject("data");
            // Stores the member data in the shared MemberInfo singleton that other screens read.
            MemberInfo.getInstance().parsingMessage(dataObject);

            if (dataObject != null) {
                // Either JSON null or an empty string counts as no phone, e.g. mobile "" sets
                // noPhone and runs the bind check.
                if (dataObject.get("mobile").isJsonNull() || TextUtils.isEmpty(dataObject.get("mobile").getAsString())) {
                    noPhone = true;
                    // Checked here because config may already have set appBindMobile; if it has
                    // not, getConfig repeats the check when that flag arrives.
                    checkNeedBindPhone();
                }else {
                    noPhone = false;
                }
            }

            // Posted after the singleton is updated, so listeners read the new data.
            EventBus.getDefault().post(new MemberPointChangeEvent());
        } else if (501 == code) {
            // Code 501 clears the stored user before posting ModifyMemberSuccessEvent, so
            // listeners already see the user as logged out.
            Toast.makeText(getActivity(), "用户信息过期，请重新登录", Toast.LENGTH_LONG).show();
            TMSharedPUtil.clearTMUser(Objects.requireNonNull(getActivity()));
            EventBus.getDefault().post(new ModifyMemberSuccessEvent());
        } else {
            // Any other code shows the server's msg text.
            Toast.makeText(getActivity(), object.get("msg").getAsString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Needs both flags; it runs after member info and after config, so whichever arrives second
     * opens BindMobileNewActivity with the stored member code.
     */
    private void checkNeedBindPhone(){
        if (noPhone && appBindMobile) {
            Intent intent=new Intent(getActivity(), BindMobileNewActivity.class);
            intent.putExtra("member_code",TMSharedPUtil.getTMUser(getActivity()).getMember_code());
            intent.putExtra("appBindMobile",appBindMobile);
            startActivity(intent);
        }
    }

    /**
     * Precondition: a stored user must exist, since its member code is read without a check;
     * showMemberInfo calls this only after confirming one.
     */
    protected void requestMemberPointSign(TextView signIn) {
        TMEncryptBean encryptBean = new TMEncryptBean();
        TMLoginedUserAjaxModelImpl.getInstance(getActivity(), encryptBean.getEncryptHeader())
                .getMemberPointSign(TMSharedPUtil.getTMUser(getActivity()).getMember_code(),
                        new RxStringCallback() {
                            @Override
                            public void onNext(Object tag, String response) {
                                Log.d(TAG, "onNext: " + response);
                                JsonObject object = new Gson().fromJson(response, JsonObject.class);
                                if (null != object) {
                                    if (!object.has("code")) {
                                        return;
                                    }
                                    // Only code 200 with data updates the singleton and the label;
                                    // other codes, errors and cancels leave the label unchanged.
                                    int code = object.get("code").getAsInt();
                                    if (200 == code) {
                                        if (!object.has("data")) {
                                            return;
                                        }
                                        JsonObject dataObject = object.getAsJsonObject("data");
                                        // Shared singleton, read again by refreshSignIn right
                                        // after it is filled.
                                        MemberPointSign instance = MemberPointSign.getMemberPointSign();
                                        instance.setMessage(dataObject);

                                        refreshSignIn(signIn);
                                    }
                                }
                            }

                            @Override
                            public void onError(Object tag, Throwable e) {

                            }

                            @Override
                            public void onCancel(Object tag, Throwable e) {

                            }
                        });
    }

    @SuppressLint("SetTextI18n")
    private void refreshSignIn(TextView signIn) {
        // Shows whatever the last sign response stored: when isTodayIsSign is true the
        // not-yet-signed text appears, otherwise the streak text, e.g. a sign count of 3 puts 3
        // into the consecutive-days message.
        MemberPointSign pointSign = MemberPointSign.getMemberPointSign();
        signIn.setText(pointSign.isTodayIsSign() ? "今天还没签到哦" : "已连续签到" + pointSign.getSignNum() + "天");
    }


    /**
     * 显示用户信息数据
     *
     * @param skipMemberInfo 为true时不请求会员信息
     */
    protected void showMemberInfo(boolean skipMemberInfo, TextView signIn, TextView nickName, ImageView headImage) {
        // requireNonNull throws if the fragment is no longer attached to an activity.
        TMUser user = TMSharedPUtil.getTMUser(Objects.requireNonNull(getActivity()));
        signIn.setVisibility(View.GONE);
        // Logged out: default avatar, the register/login text and a hidden sign-in view, with no
        // requests made.
        if (null == user || TextUtils.isEmpty(user.getMember_code())) {
            headImage.setImageResource(R.drawable.ic_user_center_default_avatar_style_1);
            nickName.setText("注册/登录");
            return;
        } else {
            signIn.setVisibility(View.VISIBLE);
        }

        // The nickname is preferred; an empty nickname falls back to the member name.
        nickName.setText(TextUtils.isEmpty(user.getMember_nickname()) ? user.getMember_name() : user.getMember_nickname());

        // Placeholder and error use the same default avatar, so a missing or failing head_pic
        // still shows it.
        RequestOptions avatarRequestOptions = new RequestOptions().placeholder(R.drawable.
                ic_user_center_default_avatar_style_1).error(R.drawable.ic_user_center_default_avatar_style_1);
        Glide.with(getActivity()).applyDefaultRequestOptions(avatarRequestOptions)
                .load(UrlUtil.formatUrl(user.getHead_pic()))
                .into(headImage);

        // Sign-in status is refreshed even when skipMemberInfo is true. Only the member info request is
        // skipped.
        requestMemberPointSign(signIn);

        // Skipping still leaves the avatar, name and sign-in request above in place.
        if (skipMemberInfo) {
            return;
        }

        TMEncryptBean encryptBean = new TMEncryptBean();
        TMLoginedUserAjaxModelImpl.getInstance(getActivity(),
                encryptBean.getEncryptHeader())
                .getMemberInfoNew(user.getMember_code(),
                        new RxStringCallback() {
                            @Override
                            public void onNext(Object tag, String response) {
                                Log.d(TAG, "onNext: " + response);
                                JsonObject object = new Gson().fromJson(response, JsonObject.class);
                                // A response without code is treated like a network failure and
                                // gets the same toast as onError.
                                if (null != object && object.has("code")) {
                                    parsingMessageData(object);
                                } else {
                                    Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onError(Object tag, Throwable e) {
                                Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onCancel(Object tag, Throwable e) {

                            }
                        });
    }

    /**
     * Package-private, so only subclasses in this package can implement it; it runs after every
     * config response that is not cancelled, on push-state events and on the notice activity
     * result.
     */
    abstract void showView();

    private void getConfig() {

        // Uses the model without an encrypt header, unlike the logged-in member requests.
        TMUserAjaxModelImpl.getInstance(getActivity()).getConfigs(new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                Log.d(TAG, "getConfigs: " + response);
                JsonObject object = new Gson().fromJson(response, JsonObject.class);
                if (null != object && object.has("code")) {
                    int code = object.get("code").getAsInt();
                    // Non-200 codes go to onError, which still calls showView, so the screen
                    // renders with the default flags.
                    if (200 != code) {
                        onError(null, null);
                    } else {
                        if (object.has("data")) {
                            JsonObject dataObject = object.getAsJsonObject("data");
                            if (dataObject.has("data")) {
                                JsonArray jsonArray = dataObject.getAsJsonArray("data");
                                if (jsonArray != null && jsonArray.size() > 0) {
                                    // Every entry is tested against every key and unknown keys are
                                    // ignored; a later duplicate can only push flags further,
                                    // while a later non-empty inviteTitle overwrites an earlier
                                    // one.
                                    for (int i = 0; i < jsonArray.size(); i++) {
                                        // Only the exact value "0" disables editing; any other
                                        // value leaves the flag as it is.
                                        if (jsonArray.get(i).getAsJsonObject().get("key").getAsString().equals("editInformation") && jsonArray.get(i).getAsJsonObject().get("value").getAsString().equals("0")) {
                                            cantEditInformation = true;
                                        }
                                        if (jsonArray.get(i).getAsJsonObject().get("key").getAsString().equals("useoldinvite") && !TextUtils.isEmpty(jsonArray.get(i).getAsJsonObject().get("value").getAsString()) && jsonArray.get(i).getAsJsonObject().get("value").getAsString().equals("1")) {
                                            showChannel = true;
                                        }
                                        if (jsonArray.get(i).getAsJsonObject().get("key").getAsString().equals("useInvite") && !TextUtils.isEmpty(jsonArray.get(i).getAsJsonObject().get("value").getAsString())  && jsonArray.get(i).getAsJsonObject().get("value").getAsString().equals("0")) {
                                            useInvite = false;
                                        }
                                        if (jsonArray.get(i).getAsJsonObject().get("key").getAsString().equals("use_newinvite_acinfo") && !TextUtils.isEmpty(jsonArray.get(i).getAsJsonObject().get("value").getAsString()) && jsonArray.get(i).getAsJsonObject().get("value").getAsString().equals("1")) {
                                            use_newinvite_acinfo = true;
                                        }
                                        // Rechecked here because member info may already have set
                                        // noPhone.
                                        if (jsonArray.get(i).getAsJsonObject().get("key").getAsString().equals("appBindMobile") && jsonArray.get(i).getAsJsonObject().get("value").getAsString().equals("1")) {
                                            appBindMobile = true;

                                            checkNeedBindPhone();
                                        }
                                        if (jsonArray.get(i).getAsJsonObject().get("key").getAsString().equals("inviteTitle") && !TextUtils.isEmpty(jsonArray.get(i).getAsJsonObject().get("value").getAsString())) {
                                            inviteTitle = jsonArray.get(i).getAsJsonObject().get("value").getAsString();
                                        }
                                    }
                                }
                            }
                        }
                        // Called even when data or its inner array is missing, so every 200
                        // response renders the view.
                        showView();
                    }
                } else {
                    onError(null, null);
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                // Also reached by the direct calls above with null arguments, so every failed
                // config request still renders the view.
                showView();
            }

            @Override
            public void onCancel(Object tag, Throwable e) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Delivered on the main thread, so showView can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshPushStateEvent(RefreshPushStateEvent event) {
        TMLog.i(TAG, "refreshPushStateEvent: ");
        showView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are only passed to super.
        if (requestCode == UserCenterNew2Fragment.REQUEST_NOTICE_CODE) {
            showView();
        }
    }
}
