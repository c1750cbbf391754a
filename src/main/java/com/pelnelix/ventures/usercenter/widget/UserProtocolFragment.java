/*
 * Protocol dialog that cannot be cancelled. Agree writes open_times = 1 to the "open_times"
 * preferences, dismisses the dialog and then calls agree. Disagree dismisses, calls disAgree and
 * finishes the host activity. The listener must be set before either button is tapped, because
 * both handlers call it without a check. A restored instance dismisses itself in onCreate.
 */
package com.pelnelix.ventures.usercenter.widget;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnelix.ventures.usercenter.R;

/**
 * 用户协议弹窗：同意后记下 open_times = 1（下次启动不再弹出），不同意关闭页面
 */
public class UserProtocolFragment extends DialogFragment {

    private OnUserProtocolListener onUserProtocolListener;

    public void setOnUserProtocolListener(OnUserProtocolListener onUserProtocolListener) {
        this.onUserProtocolListener = onUserProtocolListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 页面重建时 onCreate 会重新弹出带监听的弹窗：恢复出来的这个没有监听，关掉
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog cannot be closed by back or an outside tap, so one of the two buttons must be
        // chosen.
        setCancelable(false);
        View view = inflater.inflate(R.layout.dialog_user_protocol, container, false);
        view.findViewById(R.id.protocol_agree_btn).setOnClickListener(v -> {
            // commit writes synchronously, so the flag is stored before the listener runs.
            getActivity().getSharedPreferences("open_times", Context.MODE_PRIVATE).edit()
                    .putInt("open_times", 1).commit();
            dismiss();
            // Called after dismiss, so agree runs with the dialog already gone.
            onUserProtocolListener.agree();
        });
        view.findViewById(R.id.protocol_disagree_btn).setOnClickListener(v -> {
            dismiss();
            onUserProtocolListener.disAgree();
            // The activity closes after disAgree returns, so the listener still has a live
            // activity.
            getActivity().finish();
        });
        return view;
    }

    public interface OnUserProtocolListener {
        void agree();

        void disAgree();
    }
}
