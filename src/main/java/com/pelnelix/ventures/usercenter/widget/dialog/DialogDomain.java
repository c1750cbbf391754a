/*
 * Lets the user enter a server address starting with "http". On confirm, it saves the address as
 * JSON {url, hasUsed:false} under the "domain" preference. It then schedules the app's launch
 * activity one second ahead and ends the process, so the app restarts. Cancel, or confirming with
 * text that does not start with "http", only closes the dialog.
 */
package com.pelnelix.ventures.usercenter.widget.dialog;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sobey.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.usercenter.R;

/**
 * 输入域名地址
 */
public class DialogDomain extends Dialog implements View.OnClickListener {

    private EditText et_domain;
    private TextView tvOk, tvCancel;

    private Context mContext;
    private Gson gson = new Gson();

    public DialogDomain(Context context) {
        super(context, R.style.TMHealthDialog);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_domain);

        initView();
    }

    private void initView() {

        et_domain = findViewById(R.id.et_domain);

        tvOk = findViewById(R.id.ok_btn);
        tvCancel = findViewById(R.id.cancel_btn);

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                // Text not starting with "http" (which still allows "https") skips the save and
                // restart, and falls through to dismiss.
                if (!TextUtils.isEmpty(et_domain.getText()) && et_domain.getText().toString().startsWith("http")) {
                    SharedPreferences.Editor editor = mContext.getSharedPreferences("domain", Context.MODE_PRIVATE).edit();
                    Gson gson = new Gson();
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("url", et_domain.getText().toString());
                    jsonObject.addProperty("hasUsed", false);
                    editor.putString("domain", gson.toJson(jsonObject));
                    // commit writes to disk synchronously, so the new entry is stored before
                    // System.exit kills the process; an asynchronous apply could be lost.
                    editor.commit();
                    Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
                    // FLAG_ONE_SHOT lets the pending intent fire only once.
                    PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, launchIntent, PendingIntent.FLAG_ONE_SHOT);
                    AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                    // An RTC alarm one second ahead relaunches the app after the process below has
                    // exited; RTC does not wake a sleeping device.
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
                    // System.exit does not return, so the dismiss call below runs only when the
                    // input was rejected.
                    System.exit(0);
                }
                dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                dismiss();
            }
        });
    }

    /**
     * Window attributes are changed after super.show. The dialog is centred at full screen width,
     * and a touch outside closes it.
     */
    @Override
    public void show() {
        super.show();
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }


    /**
     * Only reports the click to the tracker; both buttons use their own anonymous listeners, not
     * this method.
     */
    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
    }
}
