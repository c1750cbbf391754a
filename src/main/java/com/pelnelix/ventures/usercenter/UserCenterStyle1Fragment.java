/*
 * Builds the first user-center layout: a background image and four-column grid from the first
 * inherited header entry, a vertical list of the other function entries, and the member's sign,
 * login and avatar views. Views are looked up once in onViewCreated, where click handlers are also
 * attached, and showView, the visibility hook and the event handler all hand the same fields to
 * the inherited showMemberInfo. EventBus registration starts in onViewCreated and ends in
 * onDestroyView, so each view lifetime holds one registration.
 */
package com.pelnelix.ventures.usercenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jakewharton.rxbinding2.view.RxView;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;
import com.pelnelix.ventures.usercenter.server.bean.NewFunctionBean;
import com.pelnelix.ventures.usercenter.utils.UrlUtil;
import com.pelnelix.ventures.usercenter.view.adapter.NewFunctionAdapter;
import com.pelnelix.ventures.usercenter.view.adapter.NewFunctionChildAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserCenterStyle1Fragment extends UserCenterStyleBaseFragment {

    private ImageView ucBackgroundIv;
    private RecyclerView functionRv;
    private RecyclerView headerFunctionRv;
    private TextView signTv;
    private TextView loginBtn;
    private ImageView avatarIv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the container only supplies layout params; the fragment
        // machinery attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_user_center_style_1, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Registering here and unregistering in onDestroyView keeps the two calls paired, since
        // EventBus throws if the same subscriber is registered twice.
        EventBus.getDefault().register(this);
        initView(view);
        // The login button and avatar pass false because their own branch in the click handler
        // already chooses between login and personal data; the sign button uses the one-argument
        // overload, which forces login first.
        setListener(loginBtn,false);
        setListener(avatarIv,false);
        setListener(view.findViewById(R.id.sign_btn));
        // Called only after the fields are assigned and listeners attached, so anything the base
        // class does from here sees non-null views.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    void showView() {
        // Only entry 0 of the header list is used; when the list is empty the background keeps its
        // layout drawable and the grid gets no adapter, but the function list below is still
        // built.
        if(!headerNewFunctionBeans.isEmpty()){
            NewFunctionBean newFunctionBean = headerNewFunctionBeans.get(0);
            // The same drawable serves as placeholder and error image, so the style's default
            // background shows while loading and stays if the load fails.
            RequestOptions options = new RequestOptions().error(R.drawable.bg_user_center_style_1).placeholder(R.drawable.bg_user_center_style_1);
            // requireNonNull throws at once if the fragment has no context, rather than handing
            // null to Glide.
            Glide.with(Objects.requireNonNull(getContext())).applyDefaultRequestOptions(options).load(UrlUtil.formatUrl(newFunctionBean.getImg_src())).into(ucBackgroundIv);

            NewFunctionChildAdapter newFunctionChildAdapter = new NewFunctionChildAdapter(getContext(), this, newFunctionBean.getData(), NewFunctionChildAdapter.VIEW_TYPE_GRID_STYLE_1);
            headerFunctionRv.setLayoutManager(new GridLayoutManager(getContext(), 4));
            // Turning off nested scrolling keeps this list from taking part in nested scroll
            // handling with a scrolling parent.
            headerFunctionRv.setNestedScrollingEnabled(false);
            headerFunctionRv.setAdapter(newFunctionChildAdapter);
        }

        // A new adapter is created on every showView call, replacing any adapter set earlier.
        NewFunctionAdapter newFunctionAdapter = new NewFunctionAdapter(getContext(), this, otherNewFunctionBeans, NewFunctionAdapter.STYLE_TYPE_1);

        functionRv.setLayoutManager(new LinearLayoutManager(getContext()));
        functionRv.setNestedScrollingEnabled(false);
        functionRv.setAdapter(newFunctionAdapter);
        showMemberInfo(false,signTv,loginBtn,avatarIv);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isActivityCreated is inherited; the check stops this from touching the view fields
        // before they are assigned, since the hint can arrive before the view exists.
        if(isVisibleToUser && isActivityCreated){
            showMemberInfo(false,signTv,loginBtn,avatarIv);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so the views can be updated directly
     * whatever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshMemberInfo(ModifyMemberSuccessEvent modifyMemberSuccessEvent){
        showMemberInfo(modifyMemberSuccessEvent.isGetMemberNewMessage(),signTv,loginBtn,avatarIv);
    }

    private void initView(View view) {
        ucBackgroundIv = view.findViewById(R.id.uc_background_iv);
        functionRv = view.findViewById(R.id.function_rv);
        headerFunctionRv = view.findViewById(R.id.header_function_rv);
        signTv = view.findViewById(R.id.sign_tv);
        loginBtn = view.findViewById(R.id.login_btn);
        avatarIv = view.findViewById(R.id.avatar_iv);
    }


    private void setListener(View view) {
        setListener(view,true);
    }

    @SuppressLint("CheckResult")
    private void setListener(View view,boolean isInterceptLogin) {
        // throttleFirst passes only the first click in each one-second window, so a double tap
        // opens one screen; the returned Disposable is not kept.
        RxView.clicks(view).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
            // For login-gated views a logged-out user is sent to login and the view's own action
            // is skipped; for example, tapping the sign button while logged out calls login()
            // instead of opening MemberSignInActivity.
            if(isInterceptLogin && !isLogin()){
                login();
                return;
            }
            // These two views were registered without the gate, so the choice between personal
            // data and login is made here on the current login state.
            if(view.getId() == R.id.login_btn || view.getId() == R.id.avatar_iv){
                if(isLogin()){
                    personalData();
                }else{
                    login();
                }
            }else if(view.getId() == R.id.sign_btn){
                startActivity(new Intent(getActivity(),MemberSignInActivity.class));
            }

        });
    }
}
