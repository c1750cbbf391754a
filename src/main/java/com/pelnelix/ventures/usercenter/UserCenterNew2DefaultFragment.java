/*
 * Fallback user center showing the avatar and the nickname or login label. onResume redraws from
 * the stored user each time, so returning from the login or profile screen shows the current
 * state. Taps on the avatar or label go to login when logged out and to the profile screen when
 * logged in.
 */
package com.pelnelix.ventures.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.usercenter.config.TMUCConstant;
import com.pelnelix.ventures.usercenter.utils.UrlUtil;

/**
 * 默认个人中心（没有页面配置时）：头像和昵称，未登录显示 注册/登录；点击去登录或个人资料
 */
public class UserCenterNew2DefaultFragment extends TMFragment {

    /**
     * Looked up in onViewCreated and used in onResume. The lifecycle runs onViewCreated first.
     */
    private ImageView avatarIv;
    private TextView loginBtn;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_center_default, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatarIv = view.findViewById(R.id.avatar_iv);
        loginBtn = view.findViewById(R.id.login_btn);
        TextView backTv = view.findViewById(R.id.default_back_tv);
        // The back button stays hidden unless the arguments carry SHOW_BACK_BUTTON true, as
        // UserCenterActivity sets it.
        if (getArguments() != null && getArguments().getBoolean(TMUCConstant.BundleParam.SHOW_BACK_BUTTON)) {
            backTv.setVisibility(View.VISIBLE);
            // Closes the whole host activity, not just this fragment.
            backTv.setOnClickListener(v -> getActivity().finish());
        }
        // The user is checked at tap time, so a login made after the view was built already leads
        // to the profile screen.
        View.OnClickListener open = v -> startActivity(new Intent(getActivity(),
                getUser() == null ? LoginByValidateCodeActivity.class : PersonalDataActivity.class));
        avatarIv.setOnClickListener(open);
        loginBtn.setOnClickListener(open);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the view switches between logged-out and logged-in after the
        // login screen finishes.
        TMUser user = getUser();
        if (user == null) {
            avatarIv.setImageResource(R.drawable.ic_user_center_default_avatar_style_1);
            loginBtn.setText(R.string.uc_login);
            return;
        }
        // Shows the nickname, or member_name when the nickname is empty.
        loginBtn.setText(TextUtils.isEmpty(user.getMember_nickname()) ? user.getMember_name() : user.getMember_nickname());
        RequestOptions options = new RequestOptions().placeholder(R.drawable.ic_user_center_default_avatar_style_1)
                .error(R.drawable.ic_user_center_default_avatar_style_1);
        // The default avatar covers both loading and failure, so the view never stays blank.
        Glide.with(this).applyDefaultRequestOptions(options).load(UrlUtil.formatUrl(user.getHead_pic())).into(avatarIv);
    }

    /** 已登录用户（有 member_code），否则 null */
    private TMUser getUser() {
        TMUser user = TMSharedPUtil.getTMUser(getActivity());
        // A stored user without a member_code counts as logged out.
        return user == null || TextUtils.isEmpty(user.getMember_code()) ? null : user;
    }
}
