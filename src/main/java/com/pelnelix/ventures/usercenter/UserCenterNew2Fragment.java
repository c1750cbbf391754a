/*
 * Picks the user-center layout from a server configuration and shows it in this fragment's
 * container. It requests the page settings, parses the JSON list stored in the data's value, and
 * adds the style fragment named by a header entry, passing it the whole list. An empty body, a
 * parse without a list, no known header style, a cancel or an error each add the default fragment
 * instead. The default fragment is told whether a back button was requested. The back view is
 * shown only when the arguments ask for it.
 */
package com.pelnelix.ventures.usercenter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sobey.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.log.TMLog;
import com.pelnelix.ventures.usercenter.config.TMUCConstant;
import com.pelnelix.ventures.usercenter.server.bean.MemberPageOneBean;
import com.pelnelix.ventures.usercenter.server.bean.NewFunctionBean;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;

import java.io.Serializable;
import java.util.List;

public class UserCenterNew2Fragment extends TMFragment {

    public static final int REQUEST_NOTICE_CODE = 291;

    private boolean showBackButton;
    private TextView backTv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_center_style, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments there is no back button; the value is later passed on to the default
        // fragment.
        showBackButton = false;
        backTv = view.findViewById(R.id.back_tv);
        Bundle bundle = getArguments();
        if (bundle != null) {
            showBackButton = bundle.getBoolean(TMUCConstant.BundleParam.SHOW_BACK_BUTTON);
            if (showBackButton) {
                backTv.setVisibility(View.VISIBLE);
                backTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AutoTrackerAgent.onViewClick(v);
                        onBackClick(v);
                    }
                });
            }

        }
        getMemberPageOne();

    }

    final void onBackClick(View v) {
        // Closes the hosting activity, not just this fragment.
        getActivity().finish();
    }


    /**
     * 获取控制样式
     */
    private void getMemberPageOne() {
        TMUserAjaxModelImpl.getInstance(getContext()).getMemberPageOne(new RxStringCallback() {
            @Override
            public void onCancel(Object tag, Throwable e) {
                Log.i(TAG, String.valueOf(e.getMessage()));
                // A cancelled request falls back to the default layout.
                loadDefaultUserCenter();
            }

            @Override
            public void onNext(Object tag, String model) {
                // The user may have left the screen before the answer came.
                if (!isAdded()) {
                    return;
                }
                // A body of "[]", "[ ]" or an empty one means there is no configuration.
                if (model.equals("[]")
                        || model.equals("[ ]")
                        || TextUtils.isEmpty(model)) {
                    loadDefaultUserCenter();
                    return;
                }
                TMLog.i(TAG, "getMemberPageOne" + model);
                MemberPageOneBean memberPageOneBean = new Gson().fromJson(model, MemberPageOneBean.class);
                if (memberPageOneBean == null
                        || memberPageOneBean.getData() == null
                        || memberPageOneBean.getData().getValue() == null) {
                    loadDefaultUserCenter();
                    return;
                }

                // The configuration list is itself a JSON string inside value, so it is parsed a
                // second time.
                String value = memberPageOneBean.getData().getValue();
                List<NewFunctionBean> list = new Gson()
                        .fromJson(value, new TypeToken<List<NewFunctionBean>>() {
                        }.getType());
                // An empty or null value holds no list, so the default UI is used.
                if (list == null) {
                    loadDefaultUserCenter();
                    return;
                }
                UserCenterStyleBaseFragment fragment = null;
                Bundle args = new Bundle();
                // The chosen style fragment receives the full list, not only the header entry.
                args.putSerializable(TMUCConstant.BundleParam.USER_CENTER_FUNCTION_LIST, (Serializable) list);

                // Each header entry with a known style replaces the previous choice, so the last
                // one wins. For example, style1 followed by style3 yields the style-3 fragment.
                // Unknown styles and other types leave the choice unchanged.
                for (NewFunctionBean newFunctionBean : list) {
                    if (newFunctionBean.getType().equals("header")) {
                        switch (newFunctionBean.getStyle_type()) {
                            case "style1":
                                fragment = new UserCenterStyle1Fragment();
                                break;
                            case "style2":
                                fragment = new UserCenterStyle2Fragment();
                                break;
                            case "style3":
                                fragment = new UserCenterStyle3Fragment();
                                break;
                        }
                    }
                }

                if (fragment != null) {
                    fragment.setArguments(args);
                    // commitAllowingStateLoss lets the transaction run even if this fragment's
                    // state was already saved while the request was in flight.
                    getChildFragmentManager().beginTransaction().add(R.id.fl_user_center_style, fragment)
                            .commitAllowingStateLoss();
                } else {
                    loadDefaultUserCenter();
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                Log.i(TAG, String.valueOf(e.getMessage()));
                loadDefaultUserCenter();
            }


        });

    }


    /**
     * 不能请求到接口就展示默认UI
     */
    private void loadDefaultUserCenter() {
        // The cancel and error callbacks also call this, so it checks that the fragment is
        // attached before touching views or the child fragment manager.
        if (!isAdded()) {
            return;
        }
        // This fragment's back view is hidden; the back-button flag goes into the default
        // fragment's arguments instead.
        backTv.setVisibility(View.GONE);
        UserCenterNew2DefaultFragment userCenterNew2DefaultFragment = new UserCenterNew2DefaultFragment();
        Bundle args = new Bundle();
        args.putBoolean(TMUCConstant.BundleParam.SHOW_BACK_BUTTON, showBackButton);
        userCenterNew2DefaultFragment.setArguments(args);
        getChildFragmentManager().beginTransaction().add(R.id.fl_user_center_style, userCenterNew2DefaultFragment)
                .commitAllowingStateLoss();
    }



}
