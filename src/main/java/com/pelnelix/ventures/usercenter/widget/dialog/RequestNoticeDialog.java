/*
 * Asks the user to allow notifications, with the app's name in the title. Each button dismisses
 * the dialog first and then calls the matching RequestCallBack method. What happens on onSure or
 * onCancel is up to the caller. The window is sized to 280dp wide after it is shown.
 */
package com.pelnelix.ventures.usercenter.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sobey.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tools.TMDensity;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.utils.AndroidUtil;

public class RequestNoticeDialog extends Dialog {

    /**
     * Both buttons call this without a null check, so it must not be null.
     */
    private RequestCallBack requestCallBack;
    private Context mContext;

    public RequestNoticeDialog(Context context, RequestCallBack requestCallBack) {
        super(context, R.style.ShopDialogSoftInputUC);
        this.mContext = context;
        this.requestCallBack = requestCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_request_notify);
        // A back press or an outside touch closes the dialog without calling either callback
        // method.
        setCancelable(true);

        TextView tv_notice_title = findViewById(R.id.tv_notice_title);

        // The app name is wrapped in Chinese quotation marks.
        tv_notice_title.setText("“" + AndroidUtil.getAppName(mContext) + "”想给您发送通知");

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                // The dialog is dismissed before the callback runs, so the callback may open
                // another screen or dialog.
                RequestNoticeDialog.this.dismiss();
                requestCallBack.onCancel();
            }
        });

        findViewById(R.id.go_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                RequestNoticeDialog.this.dismiss();
                requestCallBack.onSure();
            }
        });

        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        super.show();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 280 is converted from dp to pixels, so the width stays the same physical size on any
        // screen density.
        lp.width = TMDensity.dipToPx(mContext, 280);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    public interface RequestCallBack {
        void onSure();

        void onCancel();
    }
}
