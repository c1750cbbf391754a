/*
 * Builds the third user-center layout, with a header title, a points counter, a sign button and a
 * collection/history row. onViewCreated finds the views and attaches throttled click handlers, and
 * showView builds the header grid and function list from the inherited entry lists. The
 * showMemberInfo override adds the logged-in-only points and collection/history display to the
 * base member view. Member changes arrive on EventBus, which is registered from onViewCreated
 * until onDestroyView, and go through the same showMemberInfo path.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jakewharton.rxbinding2.view.RxView;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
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

public class UserCenterStyle3Fragment extends UserCenterStyleBaseFragment {

    private ImageView ucBackgroundIv;
    private RecyclerView functionRv;
    private RecyclerView headerFunctionRv;
    private TextView headerTitleTv;
    private TextView pointsTv;
    private LinearLayout collectionHistoryLl;
    private LinearLayout collectionLl;
    private LinearLayout historyLl;
    private TextView collectionTv;
    private TextView historyTv;
    private TextView signTv;
    private TextView loginBtn;
    private ImageView avatarIv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the container only supplies layout params.
        View view = inflater.inflate(R.layout.fragment_user_center_style_3, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Registered once per view lifetime and released in onDestroyView, since a second register
        // of the same subscriber makes EventBus throw.
        EventBus.getDefault().register(this);
        initView(view);
        // The login button and avatar are not login-gated because their click branch handles both
        // states; the sign button and the collection and history rows use the one-argument
        // overload and so require login.
        setListener(loginBtn,false);
        setListener(avatarIv,false);
        setListener(view.findViewById(R.id.sign_btn));
        setListener(collectionLl);
        setListener(historyLl);
        // Called after the fields and listeners are set so base-class setup can rely on them.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    void showView() {
        // Only header entry 0 feeds the title, background and grid; if the header list is empty
        // these keep their layout state while the function list is still built.
        if(!headerNewFunctionBeans.isEmpty()){
            NewFunctionBean newFunctionBean = headerNewFunctionBeans.get(0);
            // A null or empty title hides the title view rather than leaving a blank gap.
            if(TextUtils.isEmpty(newFunctionBean.getTitle())){
                headerTitleTv.setVisibility(View.GONE);
            }else{
                headerTitleTv.setVisibility(View.VISIBLE);
                headerTitleTv.setText(newFunctionBean.getTitle());
            }

            // One drawable is both placeholder and error image, so the default background shows
            // during loading and after a failed load.
            RequestOptions options = new RequestOptions().error(R.drawable.bg_user_center_style_3).placeholder(R.drawable.bg_user_center_style_3);
            // Throws immediately when the fragment has no context instead of passing null to
            // Glide.
            Glide.with(Objects.requireNonNull(getContext())).applyDefaultRequestOptions(options).load(UrlUtil.formatUrl(newFunctionBean.getImg_src())).into(ucBackgroundIv);

            NewFunctionChildAdapter newFunctionChildAdapter = new NewFunctionChildAdapter(getContext(), this, newFunctionBean.getData(), NewFunctionChildAdapter.VIEW_TYPE_GRID_STYLE_1);
            // Four columns for the header entry's child items.
            headerFunctionRv.setLayoutManager(new GridLayoutManager(getContext(), 4));
            // With nested scrolling off, this list takes no part in nested scroll handling with a
            // scrolling parent.
            headerFunctionRv.setNestedScrollingEnabled(false);
            headerFunctionRv.setAdapter(newFunctionChildAdapter);
        }


        // The remaining entries fill a vertical list; a new adapter replaces the old one on each
        // call.
        NewFunctionAdapter newFunctionAdapter = new NewFunctionAdapter(getContext(), this, otherNewFunctionBeans, NewFunctionAdapter.STYLE_TYPE_1);

        functionRv.setLayoutManager(new LinearLayoutManager(getContext()));
        functionRv.setNestedScrollingEnabled(false);
        functionRv.setAdapter(newFunctionAdapter);
        // Member state is applied last, after both lists are built.
        showMemberInfo(false,signTv,loginBtn,avatarIv);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Guarded by the inherited isActivityCreated flag so showMemberInfo never runs against
        // unassigned view fields.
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
     * MAIN mode puts the update on the UI thread regardless of the posting thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshMemberInfo(ModifyMemberSuccessEvent modifyMemberSuccessEvent){
        showMemberInfo(modifyMemberSuccessEvent.isGetMemberNewMessage(),signTv,loginBtn,avatarIv);
    }

    @Override
    protected void showMemberInfo(boolean isGetMemberNewMessage, TextView signTv, TextView loginBtn, ImageView avatarIv) {
        // The base updates the sign, login and avatar views first; this override then shows or
        // hides the points and collection/history controls.
        super.showMemberInfo(isGetMemberNewMessage, signTv, loginBtn, avatarIv);
        // The stored user is read before the login check but is only dereferenced in the logged-in
        // branch.
        TMUser tmUser = TMSharedPUtil.getTMUser(getActivity());
        if(isLogin()) {
            collectionHistoryLl.setVisibility(View.VISIBLE);
            pointsTv.setVisibility(View.VISIBLE);
            // String.valueOf turns the point value into text, for example 120 becomes "120".
            pointsTv.setText(String.valueOf(tmUser.getPoint()));
            // The counts are requested only for logged-in users, with the two text views to fill.
            requestCollectionAndHistory(collectionTv,historyTv);
        }else {
            collectionHistoryLl.setVisibility(View.GONE);
            pointsTv.setVisibility(View.GONE);
        }
    }

    private void initView(View view) {
        ucBackgroundIv = view.findViewById(R.id.uc_background_iv);
        functionRv = view.findViewById(R.id.function_rv);
        headerFunctionRv = view.findViewById(R.id.header_function_rv);
        headerTitleTv = view.findViewById(R.id.header_title_tv);
        pointsTv = view.findViewById(R.id.points_tv);
        collectionHistoryLl = view.findViewById(R.id.collection_history_ll);
        collectionLl = view.findViewById(R.id.collection_ll);
        historyLl = view.findViewById(R.id.history_ll);
        collectionTv = view.findViewById(R.id.collection_tv);
        historyTv = view.findViewById(R.id.history_tv);
        signTv = view.findViewById(R.id.sign_tv);
        loginBtn = view.findViewById(R.id.login_btn);
        avatarIv = view.findViewById(R.id.avatar_iv);
    }


    /**
     * Defaults to requiring login before the view's action runs.
     */
    private void setListener(View view) {
        setListener(view,true);
    }

    @SuppressLint("CheckResult")
    private void setListener(View view,boolean isInterceptLogin) {
        // throttleFirst lets through only the first click in each one-second window, so a quick
        // double tap starts one activity; the Disposable is not kept.
        RxView.clicks(view).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
            // Gated views send a logged-out user to login and skip their action; for example, a
            // logged-out tap on the history row calls login() instead of
            // goToPcUserHistoryActivity().
            if(isInterceptLogin && !isLogin()){
                login();
                return;
            }
            // The ungated login button and avatar choose here: personal data when logged in, login
            // otherwise.
            if(view.getId() == R.id.login_btn || view.getId() == R.id.avatar_iv){
                if(isLogin()){
                    personalData();
                }else{
                    login();
                }
            }else if(view.getId() == R.id.sign_btn){
                startActivity(new Intent(getActivity(),MemberSignInActivity.class));
            }else if(view.getId() == R.id.collection_ll){
                goToUserCollectionActivity();
            }else if(view.getId() == R.id.history_ll){
                goToPcUserHistoryActivity();
            }

        });
    }
}
