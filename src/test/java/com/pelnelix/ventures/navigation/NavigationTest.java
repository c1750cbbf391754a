/*
 * Exercises first start, the agreement dialog and both navigation screens under Robolectric
 * against AppServer. setUp gives each test a fresh server, which also points BASE_URL at it, and
 * tearDown shuts it down. The start helper builds UserProtocolActivity, checks whether the
 * agreement shows, waits for the download report, agrees if needed and returns the intent of the
 * next screen. The tests build BottomNavigationActivity or TopNavigationActivity from that intent.
 * They check tabs, pages, the tab-hiding event, back handling and recreation.
 */
package com.pelnelix.ventures.navigation;

import android.app.DialogFragment;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pelnelix.ventures.TestSupport;
import com.pelnelix.ventures.share.event.TablayoutEvent;
import com.pelnelix.ventures.usercenter.UserCenterNew2Fragment;
import com.quavovik.tm_new_time.entrance.frag.TMFragmentJsInject;
import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import standin.AppServer;

import static com.pelnelix.ventures.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J1, J2: first start, the agreement, the main screens.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private AppServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    /** Starts the app, agrees when the agreement shows (and must show), returns the screen it opens. */
    private Intent start(Intent intent, boolean agreementShows) {
        // setup runs create, start and resume; idling the looper afterwards runs work that was
        // posted, such as the dialog fragment's commit.
        UserProtocolActivity a = Robolectric.buildActivity(UserProtocolActivity.class, intent).setup().get();
        shadowOf(a.getMainLooper()).idle();
        DialogFragment agreement = (DialogFragment) a.getFragmentManager().findFragmentByTag("user");
        // A missing fragment counts the same as a dialog that is not showing.
        assertEquals(agreementShows, agreement != null && agreement.getDialog().isShowing());
        // Equal to 1 on both calls in the first test, because each test has its own server and a
        // second start must not report again.
        waitUntil(() -> server.downloads("androids") == 1);
        if (agreementShows) {
            agreement.getDialog().findViewById(R.id.protocol_agree_btn).performClick();
        }
        // Whether or not the agreement showed, the activity must finish and start the next screen.
        assertTrue(a.isFinishing());
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void firstStartAgreesOnceAndReportsTheDownloadOnce() {
        // The first start shows the agreement and sets isFirstOpen; the second, on the same app
        // data, skips the agreement and sets it false.
        Intent main = start(new Intent(), true);
        assertEquals(BottomNavigationActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("isFirstOpen", false));
        Intent next = start(new Intent(), false);
        assertEquals(BottomNavigationActivity.class.getName(), next.getComponent().getClassName());
        // Defaults to true, so an absent extra fails the assertion instead of passing as false.
        assertFalse(next.getBooleanExtra("isFirstOpen", true));

        // Built from the first start's intent, so it opens with isFirstOpen true.
        ActivityController<BottomNavigationActivity> c = Robolectric.buildActivity(BottomNavigationActivity.class, main).setup();
        BottomNavigationActivity b = c.get();
        TabLayout tabs = b.findViewById(R.id.nav_tab_layout);
        assertEquals("首页", tabs.getTabAt(0).getText());
        assertEquals("我的", tabs.getTabAt(1).getText());
        assertTrue(b.getSupportFragmentManager().getFragments().get(0) instanceof TMFragmentJsInject);
        WebView web = b.findViewById(com.quavovik.tm_new_time.R.id.view_web_hrzw);
        // The SDK WebView wraps a platform WebView returned by getView, and Robolectric's shadow
        // of that view records loads and history.
        ShadowWebView page = shadowOf((android.webkit.WebView) web.getView());
        assertEquals(server.url() + "/index.html", page.getLastLoadedUrl());
        TablayoutEvent hide = new TablayoutEvent();
        hide.setHide(true);
        EventBus.getDefault().post(hide);
        // Checked right after the post, so the subscriber must hide the tabs during the post
        // itself.
        assertEquals(View.GONE, tabs.getVisibility());
        tabs.getTabAt(1).select();
        // After tab 1 is selected, index 1 of the fragment list holds the user center page.
        assertTrue(b.getSupportFragmentManager().getFragments().get(1) instanceof UserCenterNew2Fragment);
        tabs.getTabAt(0).select();
        // Back walks the page history first
        page.pushEntryToHistory(server.url() + "/index.html");
        page.pushEntryToHistory(server.url() + "/index.html?page=2"); // a link followed on the page
        // With two history entries, the first back goes to the earlier page and keeps the
        // activity; the second back finishes it.
        b.onBackPressed();
        assertFalse(b.isFinishing());
        b.onBackPressed();
        assertTrue(b.isFinishing());
        // Tears the screen down fully, so a report sent on stop or destroy would show in the count
        // below.
        c.pause().stop().destroy();
        assertEquals(1, server.downloads("androids")); // not reported again
    }

    /** A turned screen: one agreement that still agrees; one page per tab on the main screen. */
    @Test
    public void recreatedScreensKeepOneAgreementAndOnePagePerTab() {
        // recreate destroys and rebuilds the activity. Exactly one DialogFragment means the
        // restored agreement was not added a second time.
        UserProtocolActivity a = Robolectric.buildActivity(UserProtocolActivity.class).setup().recreate().get();
        shadowOf(a.getMainLooper()).idle();
        assertEquals(1, a.getFragmentManager().getFragments().stream().filter(f -> f instanceof DialogFragment).count());
        ((DialogFragment) a.getFragmentManager().findFragmentByTag("user")).getDialog().findViewById(R.id.protocol_agree_btn).performClick();
        // The restored dialog's button still finishes the activity, so its click handling survives
        // recreation.
        assertTrue(a.isFinishing());

        ActivityController<BottomNavigationActivity> c = Robolectric.buildActivity(BottomNavigationActivity.class).setup().recreate();
        TabLayout tabs = c.get().findViewById(R.id.nav_tab_layout);
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        List<Fragment> pages = c.get().getSupportFragmentManager().getFragments();
        // Two pages after visiting both tabs on the recreated screen, so restored pages are reused
        // rather than added again.
        assertEquals(2, pages.size());
        // Tab 0 was selected last: the web page is visible and the other page is hidden, so tabs
        // switch by hiding and showing.
        assertTrue(pages.get(0) instanceof TMFragmentJsInject && !pages.get(0).isHidden());
        assertTrue(pages.get(1).isHidden());
        // The hidden user page adds its own child fragments later, so the test waits for them.
        waitUntil(() -> !pages.get(1).getChildFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void isTopOpensTheTopNavigation() {
        // isTop passes through the agreement and picks the top-navigation screen.
        Intent main = start(new Intent().putExtra("isTop", true), true);
        assertEquals(TopNavigationActivity.class.getName(), main.getComponent().getClassName());
        TopNavigationActivity t = Robolectric.buildActivity(TopNavigationActivity.class, main).setup().get();
        TabLayout tabs = t.findViewById(R.id.nav_tab_layout);
        // Index 0 in its parent places the tab bar above the content.
        assertEquals(0, ((android.view.ViewGroup) tabs.getParent()).indexOfChild(tabs)); // on top
        assertEquals("我的", tabs.getTabAt(1).getText());
    }
}
