package com.pelnelix.ventures.usercenter.widget.dialog;

import android.app.Activity;
import android.widget.TextView;

import com.pelnelix.ventures.usercenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class RequestNoticeDialogTest {

    /** The title names the app; 去设置 reports onSure, 不允许 onCancel, each closing the dialog. */
    @Test
    public void buttonsReportToTheCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        RequestNoticeDialog.RequestCallBack callBack = new RequestNoticeDialog.RequestCallBack() {
            @Override
            public void onSure() {
                calls.add("sure");
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        };
        RequestNoticeDialog dialog = new RequestNoticeDialog(activity, callBack);
        dialog.show();
        assertEquals("“Ventures”想给您发送通知", ((TextView) dialog.findViewById(R.id.tv_notice_title)).getText().toString());
        dialog.findViewById(R.id.go_setting).performClick();
        assertFalse(dialog.isShowing());

        dialog = new RequestNoticeDialog(activity, callBack);
        dialog.show();
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[sure, cancel]", calls.toString());
    }
}
