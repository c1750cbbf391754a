/*
 * Feedback form. Submit reads the text, rejects it when the trimmed text is empty, and otherwise
 * posts it through the logged-in model. On success it shows a thank-you toast and closes the
 * screen.
 */
package com.pelnelix.ventures.usercenter.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;

/**
 * 意见反馈：填写内容并提交
 */
public class PcFeedInfoActivity extends UCBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pc_feed_info);
        setHeaderTitle("意见反馈");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() != R.id.submit_tv) {
            return;
        }
        String content = ((EditText) findViewById(R.id.feed_et)).getText().toString().trim();
        // Trimming first means text made only of spaces is rejected as empty.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // The screen closes only in the success handler, so a failed submit keeps the typed text.
        TMLoginedUserAjaxModelImpl.getInstance(this).feedback(content, answer(data -> {
            Toast.makeText(this, "提交成功，感谢您的反馈", Toast.LENGTH_SHORT).show();
            finish();
        }));
    }
}
