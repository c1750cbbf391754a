/*
 * Exercises two user-center dialogs. The server-address dialog opened from PcAboutActivity saves
 * an http address into the domain preferences, schedules an alarm and calls System.exit. A
 * temporary SecurityManager turns that exit into an exception, and TMApplication.onCreate is then
 * rerun to see the new BASE_URL. Any other input only closes the dialog. The notice dialog reports
 * each of its two buttons to a RequestCallBack and closes.
 */
package com.pelnelix.ventures.usercenter.widget.dialog;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnelix.ventures.TMApplication;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.view.PcAboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * The Robolectric application, whose domain preferences and alarm service the assertions read.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Thrown instead of ending the JVM when the code calls System.exit. */
    private static class ExitTrapped extends SecurityException {
    }

    /** J11: PcAbout → 服务器地址 → an http address is saved, a restart scheduled, and the next start uses it. */
    @Test
    public void domainDialogSavesHttpAddressForTheNextStart() {
        PcAboutActivity about = Robolectric.buildActivity(PcAboutActivity.class,
                new Intent(context, PcAboutActivity.class).putExtra("showAndroid", true)).setup().get();
        assertEquals("Ventures Android 版本 1.0", ((TextView) about.findViewById(R.id.app_name_tv)).getText()
                + " " + ((TextView) about.findViewById(R.id.version_tv)).getText());
        about.findViewById(R.id.domain_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();

        ((TextView) dialog.findViewById(R.id.et_domain)).setText("http://127.0.0.1:8080");
        SecurityManager previous = System.getSecurityManager();
        // The empty checkPermission lets every other permission pass, so both installing this
        // manager and putting the old one back work. checkExit alone throws ExitTrapped, which
        // unwinds out of the click.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitTrapped();
            }
        });
        try {
            dialog.findViewById(R.id.ok_btn).performClick();
            // Reached only if the click returned normally, meaning no exit was attempted.
            fail("System.exit was not called");
        } catch (ExitTrapped expected) {
            // the process would end here
        } finally {
            // Restoring in finally keeps the trapping manager from reaching later tests.
            System.setSecurityManager(previous);
        }
        // The address is stored as a JSON object with a url field, under the key domain in the
        // domain preferences.
        JsonObject saved = JsonParser.parseString(context.getSharedPreferences("domain", Context.MODE_PRIVATE)
                .getString("domain", "")).getAsJsonObject();
        assertEquals("http://127.0.0.1:8080", saved.get("url").getAsString());
        assertNotNull(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        // BASE_URL is a static field, so it is saved before onCreate reruns and restored after,
        // keeping other tests on the original address.
        String before = TMServerConfig.BASE_URL;
        ((TMApplication) context).onCreate();
        assertEquals("http://127.0.0.1:8080", TMServerConfig.BASE_URL);
        TMServerConfig.BASE_URL = before;
    }

    /** Input that does not start with http only closes the dialog. */
    @Test
    public void domainDialogRejectsOtherInput() {
        // The dialog is built directly on a fresh PcAboutActivity instead of being opened through
        // domain_tv.
        DialogDomain dialog = new DialogDomain(Robolectric.buildActivity(PcAboutActivity.class).setup().get());
        dialog.show();
        ((TextView) dialog.findViewById(R.id.et_domain)).setText("ftp://127.0.0.1");
        dialog.findViewById(R.id.ok_btn).performClick();
        assertFalse(dialog.isShowing());
        // Nothing was written, so the key is absent, not merely empty.
        assertFalse(context.getSharedPreferences("domain", Context.MODE_PRIVATE).contains("domain"));
    }

    /** The title names the app; 去设置 reports onSure, 不允许 onCancel, each closing the dialog. */
    @Test
    public void noticeDialogButtonsReportToTheCallback() {
        PcAboutActivity activity = Robolectric.buildActivity(PcAboutActivity.class).setup().get();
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
        // A new dialog is made for each button because each click closes the one shown; calls
        // records the order, sure then cancel.
        for (int button : new int[]{R.id.go_setting, R.id.cancel}) {
            RequestNoticeDialog dialog = new RequestNoticeDialog(activity, callBack);
            dialog.show();
            assertEquals("“Ventures”想给您发送通知", ((TextView) dialog.findViewById(R.id.tv_notice_title)).getText().toString());
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }
        assertEquals("[sure, cancel]", calls.toString());
    }
}
