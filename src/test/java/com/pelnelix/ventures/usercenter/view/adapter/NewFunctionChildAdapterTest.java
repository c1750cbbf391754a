/*
 * Drives the user center's function menu under Robolectric. Each test fills the page_one config
 * with a style-1 header and a menu of items, opens UserCenterActivity, and clicks rows of the
 * nested list. It then checks which screen starts, what extras that screen gets and what is saved.
 * Rows map to page ids by position, so position p is page p + 1 in lists built by pages(). menu()
 * must run first, because it sets the activity field that tap() and the started-activity checks
 * read.
 */
package com.pelnelix.ventures.usercenter.view.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.google.gson.JsonParser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tools.TMCacheManager;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.UcTestBase;
import com.pelnelix.ventures.usercenter.UserCenterActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.pelnelix.ventures.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J5, J6: taps on the user-center items, and the switches 11/12/13.
 */
public class NewFunctionChildAdapterTest extends UcTestBase {

    /**
     * Short class name every logged-out tap on a page that needs an account is expected to start.
     */
    private static final String LOGIN = "usercenter.LoginByValidateCodeActivity";
    /** The screen each page id opens, under com.pelnelix.ventures. */
    private static final String[] SCREENS = {null, "usercenter.view.UserCollectionActivity", "usercenter.view.PcUserHistoryActivity",
            "usercenter.InviteAwardActivity", null, "usercenter.MemberSignInActivity", "usercenter.view.setting.SystemSettingsActivity",
            "usercenter.view.PcWeiduNewActivity", "usercenter.view.PcAboutActivity", "usercenter.view.PcFeedInfoActivity", null};

    /**
     * Set by menu(); tap() and the assertions read the activities it started.
     */
    private Activity activity;

    /** A style-1 user center whose menu holds the given items; returns the menu list. */
    private RecyclerView menu(String items) {
        set("page_one", "[{'type':'header','style_type':'style1','data':[]},{'type':'menu','data':[" + items + "]}]");
        activity = open(UserCenterActivity.class);
        View v = drawn(shown((UserCenterActivity) activity));
        // The activity's function_rv holds the sections, and its first row carries a nested
        // function_rv; the nested list holds the menu items that callers tap by position.
        RecyclerView rv = ((RecyclerView) v.findViewById(R.id.function_rv)).getChildAt(0).findViewById(R.id.function_rv);
        // Callers read rows with getChildAt as soon as this returns, so pending work is settled
        // first.
        settle();
        return rv;
    }

    /**
     * Clicks the row at position and returns the started screen's class name with the
     * com.pelnelix.ventures. prefix removed, or null when nothing started. For example,
     * com.pelnelix.ventures.usercenter.view.PcAboutActivity comes back as
     * usercenter.view.PcAboutActivity, the form kept in LOGIN and SCREENS.
     */
    private String tap(RecyclerView rv, int position) {
        rv.getChildAt(position).performClick();
        // Without this wait, started() could run before the fetch ends and return null.
        if (position == 2) { // page 3 fetches the invite title first
            waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        }
        String started = started(activity);
        return started == null ? null : started.replace("com.pelnelix.ventures.", "");
    }

    /**
     * Builds the JSON items for page ids 1 to 10, with texts p1 to p10 and jump type "1". They are
     * joined with commas and have no leading comma, so callers can append more items after a
     * comma.
     */
    private static String pages() {
        StringBuilder items = new StringBuilder();
        for (int page = 1; page <= 10; page++) {
            items.append(page > 1 ? "," : "").append(item("p" + page, String.valueOf(page), "1"));
        }
        return items.toString();
    }

    /**
     * Logged out, pages 1, 2, 4, 5 and 7 open the login screen, pages 3, 6, 8 and 9 open their
     * own, and page 10 clears the cache. The four extra rows check jump types 0, 2 and 3.
     */
    @Test
    public void loggedOutTapsGateOnLoginAndRouteByJumpType() throws Exception {
        configs("inviteTitle", "邀请有礼");
        Context app = RuntimeEnvironment.getApplication();
        // These 2048 bytes make the cache size shown in page 10's row something other than 0B
        // before the clear; the later 0B check depends on this file.
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "junk"))) {
            out.write(new byte[2048]);
        }
        RecyclerView rv = menu(pages() + "," + item("无动作", "6", "0")
                + ",{'text':'原生','inner_page_id':'6','jump_type':'2','android_url':'a.b.Frag','show':true,'params':[{'urlStr':'/a.html'}]}"
                + ",{'text':'外链','inner_page_id':'6','jump_type':'3','jump_url':'http://h.example/x','show':true}"
                + ",{'text':'新JS','inner_page_id':'6','jump_type':'3','jump_url':'http://h.example/y?isNewJS=1','show':true}");
        String cacheSize = TMCacheManager.getTotalCacheSize(app);
        // Row 9 is page 10, whose content text shows the total cache size computed by
        // TMCacheManager.
        assertEquals(cacheSize, text(rv.getChildAt(9), R.id.function_content_tv));
        assertFalse(cacheSize.equals("0B"));
        for (int page = 1; page <= 10; page++) {
            // Page 10 is not in this list, and SCREENS[10] is null because clearing the cache
            // starts no screen, so tap returns null for it.
            boolean needLogin = page == 1 || page == 2 || page == 4 || page == 5 || page == 7;
            assertEquals("page " + page, needLogin ? LOGIN : SCREENS[page], tap(rv, page - 1));
        }
        assertEquals("0B", text(rv.getChildAt(9), R.id.function_content_tv)); // 10 cleared the cache
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        // jump type 0 does nothing; 2 opens the native component with the first params entry; 3 the link
        assertNull(tap(rv, 10));
        // Row 11 is the jump type 2 item. Its android_url becomes the url extra and its text
        // becomes model_name; the first params entry, with tmHideNavgation 0 added, becomes the
        // param JSON.
        rv.getChildAt(11).performClick();
        Intent comp = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.quavovik.tm_own_find.view.FindThreeFragmentActivity", comp.getComponent().getClassName());
        assertEquals("原生", comp.getStringExtra("model_name"));
        assertEquals("a.b.Frag", comp.getStringExtra("url"));
        assertEquals("{\"urlStr\":\"/a.html\",\"tmHideNavgation\":0}", comp.getStringExtra("param"));
        // Row 12 is a plain jump type 3 link, handed over as the launchAdvertisingLinksAndroid
        // extra.
        rv.getChildAt(12).performClick();
        assertEquals("http://h.example/x", shadowOf(activity).getNextStartedActivity().getStringExtra("launchAdvertisingLinksAndroid"));
        // Row 13 differs only by isNewJS=1 in its link. That sends it to the package's
        // .find.normal action, with TMFragmentJsInject as url and the link as urlStr inside param.
        rv.getChildAt(13).performClick();
        Intent js = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getPackageName() + ".find.normal", js.getAction());
        assertEquals("com.quavovik.tm_new_time.entrance.frag.TMFragmentJsInject", js.getStringExtra("url"));
        assertEquals("http://h.example/y?isNewJS=1",
                JsonParser.parseString(js.getStringExtra("param")).getAsJsonObject().get("urlStr").getAsString());
    }

    /**
     * Logged in, pages 1, 2, 5 and 7 open their own screens, page 3 reads inviteTitle once and
     * then reuses it, and page 4 shows a share dialog.
     */
    @Test
    public void loggedInPagesOpenTheirScreensAndInviteTitleIsFetchedOnce() throws Exception {
        login(M1001, "token-m1001");
        configs("inviteTitle", "A");
        RecyclerView rv = menu(pages());
        // Page 3 is left out here so its first tap can be checked for the inviteTitle extra below.
        for (int page : new int[]{1, 2, 5, 7}) {
            assertEquals("page " + page, SCREENS[page], tap(rv, page - 1));
        }
        rv.getChildAt(2).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("A", shadowOf(activity).getNextStartedActivity().getStringExtra("inviteTitle"));
        configs("inviteTitle", "B");
        Thread.sleep(1100); // one tap a second
        rv.getChildAt(2).performClick();
        // The config now says B, yet the second tap still carries A, which shows the title was
        // kept from the first fetch.
        assertEquals("A", shadowOf(activity).getNextStartedActivity().getStringExtra("inviteTitle"));
        // 4 shares the app link
        rv.getChildAt(3).performClick();
        settle();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share != null && share.isShowing());
    }

    /**
     * With notifications off, the push switch shows off although its stored value is on. The WiFi
     * and auto-play switches show and save their own values, and turning push on goes through the
     * notice dialog.
     */
    @Test
    public void switchesShowAndSaveAndPushAsksForNotifications() {
        Context app = RuntimeEnvironment.getApplication();
        TMSharedPUtil.saveTMOnlyWiFiLoad(app, false);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        // Completes each item's JSON after its inner_page_id, so ids 11, 12 and 13 become the
        // push, WiFi and auto-play switches with jump type 0.
        String sw = "','jump_type':'0','is_switch':true,'show':true}";
        RecyclerView rv = menu("{'text':'推送','inner_page_id':'11" + sw + ",{'text':'WiFi','inner_page_id':'12" + sw
                + ",{'text':'自动播放','inner_page_id':'13" + sw);
        SwitchCompat push = rv.getChildAt(0).findViewById(R.id.function_sw);
        SwitchCompat wifi = rv.getChildAt(1).findViewById(R.id.function_sw);
        SwitchCompat auto = rv.getChildAt(2).findViewById(R.id.function_sw);
        assertFalse(push.isChecked()); // stored true, but notifications are off
        assertFalse(wifi.isChecked());
        // The test stored nothing for auto-play, so this checked state is its default.
        assertTrue(auto.isChecked());
        wifi.performClick();
        auto.performClick();
        // Each click flips its switch and saves the new value at once, with no dialog.
        assertTrue(TMSharedPUtil.getTMOnlyWiFiLoad(app));
        assertFalse(TMSharedPUtil.getTMListVideoAutoPlay(app));

        // push on with notifications off: the dialog; settings come back with 291 and the list redraws
        RecyclerView rows = activity.findViewById(R.id.function_rv);
        // The outer list's adapter is kept so the redraw after the settings result shows up as a
        // different adapter instance.
        RecyclerView.Adapter<?> before = rows.getAdapter();
        push.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.go_setting).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        // Returning the result for the very intent that was started lets the activity match it to
        // its request.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        settle();
        assertTrue(rows.getAdapter() != before);
        // cancel turns it off again
        push = ((RecyclerView) rows.getChildAt(0).findViewById(R.id.function_rv)).getChildAt(0).findViewById(R.id.function_sw);
        push.performClick();
        // Turning push on saves true right away, before the dialog is answered; cancel then
        // unchecks the switch and saves false.
        assertTrue(TMSharedPUtil.getTMPush(app));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertFalse(push.isChecked());
        assertFalse(TMSharedPUtil.getTMPush(app));
    }
}
