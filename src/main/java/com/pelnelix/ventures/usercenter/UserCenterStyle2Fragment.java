/*
 * Builds the second user-center layout, which adds a header title, a personal-data button and a
 * collection/history row to the layout of style 1. onViewCreated finds the views and attaches
 * throttled click handlers, showView fills the header and function lists from the inherited entry
 * lists, and the showMemberInfo override extends the base member display by showing or hiding the
 * logged-in-only controls. Member changes arrive on EventBus and reuse the same showMemberInfo
 * path; registration lasts from onViewCreated to onDestroyView.
 */
package com.pelnelix.ventures.usercenter;

import android.annotation.SuppressLint;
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
import com.coorchice.library.SuperTextView;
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

public class UserCenterStyle2Fragment extends UserCenterStyleBaseFragment {

    private ImageView ucBackgroundIv;
    private RecyclerView functionRv;
    private RecyclerView headerFunctionRv;
    private TextView headerTitleTv;
    private LinearLayout collectionLl;
    private LinearLayout historyLl;
    private TextView collectionTv;
    private TextView historyTv;
    private LinearLayout collectionHistoryLl;
    private SuperTextView personalDataBtn;
    private TextView signTv;
    private TextView loginBtn;
    private ImageView avatarIv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container only provides layout params here; the returned view is attached by the
        // fragment machinery.
        View view = inflater.inflate(R.layout.fragment_user_center_style_2, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView so a recreated view registers again without
        // a duplicate registration, which EventBus would reject.
        EventBus.getDefault().register(this);
        initView(view);
        // false for the login button and avatar because their click branch handles the logged-out
        // case itself; the personal-data button and the collection and history rows pass true, so
        // a logged-out tap goes to login.
        setListener(loginBtn,false);
        setListener(avatarIv,false);
        setListener(personalDataBtn,true);
        setListener(collectionLl,true);
        setListener(historyLl,true);
        // Runs after all fields and listeners are set, so base-class setup never finds an
        // unassigned view.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    void showView() {
        // Everything in this block depends on header entry 0; with no header entries the title,
        // button text, background and grid keep their layout state.
        if(!headerNewFunctionBeans.isEmpty()){
            NewFunctionBean newFunctionBean = headerNewFunctionBeans.get(0);
            // An empty or null title hides the title view entirely instead of showing a blank
            // line.
            if(TextUtils.isEmpty(newFunctionBean.getTitle())){
                headerTitleTv.setVisibility(View.GONE);
            }else{
                headerTitleTv.setVisibility(View.VISIBLE);
                headerTitleTv.setText(newFunctionBean.getTitle());
            }
            // The button text is replaced only when the entry's type is "header" and a description
            // is present; otherwise it keeps its current text.
            if(newFunctionBean.getType().equals("header") && !TextUtils.isEmpty(newFunctionBean.getDesc_text())){
                personalDataBtn.setText(newFunctionBean.getDesc_text());
            }

            // Placeholder and error share the style's default background, so that image shows
            // during loading and remains on failure.
            RequestOptions options = new RequestOptions().error(R.drawable.bg_user_center_style_2).placeholder(R.drawable.bg_user_center_style_2);
            // requireNonNull fails fast when the fragment is detached and has no context.
            Glide.with(Objects.requireNonNull(getContext())).applyDefaultRequestOptions(options).load(UrlUtil.formatUrl(newFunctionBean.getImg_src())).into(ucBackgroundIv);

            NewFunctionChildAdapter newFunctionChildAdapter = new NewFunctionChildAdapter(getContext(), this, newFunctionBean.getData(), NewFunctionChildAdapter.VIEW_TYPE_GRID_STYLE_1);
            // The header grid lays its child entries out in four columns.
            headerFunctionRv.setLayoutManager(new GridLayoutManager(getContext(), 4));
            headerFunctionRv.setNestedScrollingEnabled(false);
            headerFunctionRv.setAdapter(newFunctionChildAdapter);
        }


        // All non-header entries go into one vertical list; each call builds a fresh adapter.
        NewFunctionAdapter newFunctionAdapter = new NewFunctionAdapter(getContext(), this, otherNewFunctionBeans, NewFunctionAdapter.STYLE_TYPE_1);

        functionRv.setLayoutManager(new LinearLayoutManager(getContext()));
        functionRv.setNestedScrollingEnabled(false);
        functionRv.setAdapter(newFunctionAdapter);
        // Refreshing member state last means the login-dependent controls are set after the lists
        // are built.
        showMemberInfo(false,signTv,loginBtn,avatarIv);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The inherited isActivityCreated flag keeps this from reaching showMemberInfo before the
        // view fields are assigned.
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
     * Delivered on the main thread, so the view updates below run on the UI thread whatever thread
     * posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshMemberInfo(ModifyMemberSuccessEvent modifyMemberSuccessEvent){
        showMemberInfo(modifyMemberSuccessEvent.isGetMemberNewMessage(),signTv,loginBtn,avatarIv);
    }

    @Override
    protected void showMemberInfo(boolean isGetMemberNewMessage, TextView signTv, TextView loginBtn, ImageView avatarIv) {
        // The base handles the sign, login and avatar views first; the branches below then adjust
        // the style-2-only controls, and the logged-out avatar image set here replaces whatever
        // the base put there.
        super.showMemberInfo(isGetMemberNewMessage, signTv, loginBtn, avatarIv);
        if(isLogin()){
            personalDataBtn.setVisibility(View.VISIBLE);
            collectionHistoryLl.setVisibility(View.VISIBLE);
            // Only logged-in users trigger the count request, which receives the two text views to
            // fill.
            requestCollectionAndHistory(collectionTv,historyTv);
        }else{
            personalDataBtn.setVisibility(View.GONE);
            collectionHistoryLl.setVisibility(View.GONE);
            // Logged-out users always see the default avatar drawable, whatever image the base had
            // loaded.
            avatarIv.setImageResource(R.drawable.ic_user_center_default_avatar_style_1);
        }
    }

    private void initView(View view) {
        ucBackgroundIv = view.findViewById(R.id.uc_background_iv);
        functionRv = view.findViewById(R.id.function_rv);
        headerFunctionRv = view.findViewById(R.id.header_function_rv);
        headerTitleTv = view.findViewById(R.id.header_title_tv);
        collectionLl = view.findViewById(R.id.collection_ll);
        historyLl = view.findViewById(R.id.history_ll);
        collectionTv = view.findViewById(R.id.collection_tv);
        historyTv = view.findViewById(R.id.history_tv);
        collectionHistoryLl = view.findViewById(R.id.collection_history_ll);
        personalDataBtn = view.findViewById(R.id.personal_data_btn);
        signTv = view.findViewById(R.id.sign_tv);
        loginBtn = view.findViewById(R.id.login_btn);
        avatarIv = view.findViewById(R.id.avatar_iv);
    }

    /**
     * Defaults to requiring login before the click action runs.
     */
    private void setListener(View view) {
        setListener(view,true);
    }

    @SuppressLint("CheckResult")
    private void setListener(View view,boolean isInterceptLogin) {
        // Only the first click in each second passes throttleFirst, so repeated taps launch one
        // screen; the Disposable from subscribe is dropped.
        RxView.clicks(view).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
            // For gated views a logged-out tap goes to login and returns early; for example, a
            // logged-out tap on the collection row calls login() rather than
            // goToUserCollectionActivity().
            if(isInterceptLogin && !isLogin()){
                login();
                return;
            }
            // Ungated views decide here: a logged-in tap opens personal data, a logged-out one
            // opens login.
            if(view.getId() == R.id.login_btn || view.getId() == R.id.avatar_iv){
                if(isLogin()){
                    personalData();
                }else{
                    login();
                }
            }else if(view.getId() == R.id.personal_data_btn){
                personalData();
            }else if(view.getId() == R.id.collection_ll){
                goToUserCollectionActivity();
            }else if(view.getId() == R.id.history_ll){
                goToPcUserHistoryActivity();
            }
        });
    }
}
