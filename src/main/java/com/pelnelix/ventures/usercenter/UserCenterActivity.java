/*
 * Hosts UserCenterNew2Fragment and asks it to show a back button.
 */
package com.pelnelix.ventures.usercenter;

import android.os.Bundle;

import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.usercenter.config.TMUCConstant;

/**
 * 个人中心页面：UserCenterNew2Fragment，显示返回按钮
 */
public class UserCenterActivity extends TMActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        // On recreation the FragmentManager restores the existing fragment, so adding another
        // would stack a duplicate.
        if (savedInstanceState == null) {
            UserCenterNew2Fragment fragment = new UserCenterNew2Fragment();
            Bundle args = new Bundle();
            // The fragment reads this flag from its arguments to decide whether to show a back
            // button.
            args.putBoolean(TMUCConstant.BundleParam.SHOW_BACK_BUTTON, true);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.uc_container, fragment).commit();
        }
    }
}
