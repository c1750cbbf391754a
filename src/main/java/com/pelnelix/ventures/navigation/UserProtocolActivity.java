/*
 * Launch step that reports a first-run download once, then either shows the user protocol dialog
 * or goes straight to the main navigation screen. onCreate calls executeDownloadNum, reads the
 * "isTop" extra and the "open_times" count from preferences, and routes through jumpToMain. That
 * method picks the top or bottom navigation activity and finishes this one.
 */
package com.pelnelix.ventures.navigation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.log.TMLog;
import com.pelnelix.ventures.usercenter.server.impl.TMUserAjaxModelImpl;
import com.pelnelix.ventures.usercenter.widget.UserProtocolFragment;

/***
 * 作用：用户协议页面
 */
public class UserProtocolActivity extends TMActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_protocol);

        // Runs before routing so the report is sent even when the activity finishes at once.
        executeDownloadNum();

        final boolean isTop = getIntent().getBooleanExtra("isTop", false);
        SharedPreferences sharedPreferences = getSharedPreferences("open_times", MODE_PRIVATE);
        int openTimes = sharedPreferences.getInt("open_times", 0);
        // A count of 0, which is also the default when nothing is stored, shows the protocol
        // dialog; any other value skips it. Only agreeing moves on, with firstOpen set to true.
        if (openTimes == 0) {
            UserProtocolFragment userProtocolFragment = new UserProtocolFragment();
            userProtocolFragment.setOnUserProtocolListener(new UserProtocolFragment.OnUserProtocolListener() {
                @Override
                public void agree() {
                    jumpToMain(isTop, true);
                }

                @Override
                public void disAgree() {

                }
            });
            userProtocolFragment.show(getFragmentManager(), "user");
        } else {
            jumpToMain(isTop, false);
        }


    }

    /**
     * 首次打开应用时上报下载次数
     */
    private void executeDownloadNum() {
        SharedPreferences pref = getSharedPreferences("isFirstOpen", MODE_PRIVATE);
        // A missing key reads as true, so the first launch sends the report with the tag
        // "androids".
        if (pref.getBoolean("isFirstOpen", true)) {
            TMUserAjaxModelImpl.getInstance(this).addDownload("androids", new RxStringCallback() {
                @Override
                public void onError(Object tag, Throwable e) {
                    Log.i(TAG, String.valueOf(e.getMessage()));
                }

                @Override
                public void onCancel(Object tag, Throwable cause) {
                    Log.i(TAG, String.valueOf(cause.getMessage()));
                }


                @Override
                public void onNext(Object tag, String s) {
                    // Empty-array responses are ignored; other non-empty bodies are only logged.
                    if (s.equals("[]") || s.equals("[ ]")) {

                    } else if (!TextUtils.isEmpty(s)) {
                        TMLog.i(TAG, "addDownloadNum" + s);
                    }
                }
            });
        }
        SharedPreferences.Editor edit = pref.edit();
        // The flag is cleared right after the request is issued, without waiting for its result,
        // so later launches do not resend it even if this one failed; commit writes synchronously.
        if (pref.getBoolean("isFirstOpen", true)) {
            edit.putBoolean("isFirstOpen", false);
            edit.commit();
        }
    }

    /**
     * Only the bottom navigation receives firstOpen, under "isFirstOpen"; finish removes this
     * screen so pressing back does not return to it.
     */
    private void jumpToMain(boolean isTop, boolean firstOpen) {
        if (isTop) {
            startActivity(new Intent(this, TopNavigationActivity.class));
        } else {
            Intent intent = new Intent(this, BottomNavigationActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFirstOpen", firstOpen);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        finish();
    }


}
