/*
 * Tests that the user-center page config chooses which header-style fragment is shown, and that
 * each style screen renders its sections and the member's data. Most tests store a page config or
 * member login, open the screen through the base class, then inspect views or the intents it
 * started. Network answers come from the server the base class provides. Two tests instead point
 * `TMServerConfig.BASE_URL` at a local `MockWebServer` or at an unreachable port to force empty,
 * failed or late config answers.
 */
package com.pelnelix.ventures.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.navigation.BottomNavigationActivity;
import com.pelnelix.ventures.usercenter.view.BindMobileNewActivity;
import com.youth.bannertm.Banner;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;

import static com.pelnelix.ventures.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J3, J4: the page config picks the style; the style screens show the sections and the member.
 */
public class UserCenterTest extends UcTestBase {

    /**
     * Stores the page JSON under `page_one`, opens `UserCenterActivity`, and returns the fragment
     * it shows, so each call rebuilds the screen from the config just set.
     */
    private Fragment styleFor(String page) {
        set("page_one", page);
        return shown(open(UserCenterActivity.class));
    }

    @Test
    public void pageConfigPicksTheLastKnownHeaderStyle() {
        // The last header whose style is known wins. style2 then style3 gives style3. style1 then
        // style9 gives style1, because style9 is not recognised. A leading menu entry is not a
        // header and does not count.
        assertTrue(styleFor("[" + header("style2") + "," + header("style3") + "]") instanceof UserCenterStyle3Fragment);
        assertTrue(styleFor("[" + header("style1") + "," + header("style9") + "]") instanceof UserCenterStyle1Fragment);
        assertTrue(styleFor("[{'type':'menu','style_type':'style1','data':[]}," + header("style2") + "]") instanceof UserCenterStyle2Fragment);
    }

    @Test
    public void noUsableConfigShowsTheDefaultUserCenter() throws IOException {
        // Answers every request at once with an empty config value, and serves the empty-string
        // case below.
        MockWebServer emptyValue = answering("{'code':200,'data':{'value':''}}", 0);
        // Four ways of having no usable config: an empty list, only an unknown style, an empty
        // value from the server, and (null) no server answering at all. Each must fall back to the
        // default fragment.
        for (String page : new String[]{"[]", "[" + header("style9") + "]", "", null}) {
            if (page == null) {
                TMServerConfig.BASE_URL = "http://127.0.0.1:1"; // no answer
            } else if (page.isEmpty()) {
                TMServerConfig.BASE_URL = "http://127.0.0.1:" + emptyValue.getPort();
            } else {
                set("page_one", page);
            }
            UserCenterActivity a = open(UserCenterActivity.class);
            Fragment f = shown(a);
            assertTrue(page, f instanceof UserCenterNew2DefaultFragment);
            // Lets pending main-thread work finish before the back buttons' visibility is read.
            settle();
            // SHOW_BACK_BUTTON: the shell's back is hidden, the default one shows and closes the screen
            assertEquals(View.GONE, a.findViewById(R.id.back_tv).getVisibility());
            assertEquals("注册/登录", text(f.getView(), R.id.login_btn));
            a.findViewById(R.id.default_back_tv).performClick();
            assertTrue(a.isFinishing());
        }
        // the 我的 tab passes no SHOW_BACK_BUTTON
        BottomNavigationActivity b = open(BottomNavigationActivity.class);
        ((TabLayout) b.findViewById(com.pelnelix.ventures.navigation.R.id.nav_tab_layout)).getTabAt(1).select();
        // The 我的 tab is tab 1, so its fragment is the second one the bottom navigation holds.
        Fragment f = shown(b.getSupportFragmentManager().getFragments().get(1));
        settle();
        assertEquals(View.GONE, f.getView().findViewById(R.id.default_back_tv).getVisibility());
        f.getView().findViewById(R.id.login_btn).performClick();
        // Robolectric only records started intents, so this checks the login screen was requested,
        // not that it opened.
        assertEquals(LoginByValidateCodeActivity.class.getName(), started(b));

        // the user leaves before the config arrives: the late answer is dropped
        MockWebServer late = answering("[]", 300);
        TMServerConfig.BASE_URL = "http://127.0.0.1:" + late.getPort();
        // The activity is fully set up and then torn down before the 300 ms delayed answer can
        // arrive.
        ActivityController<UserCenterActivity> left = Robolectric.buildActivity(UserCenterActivity.class).setup();
        left.pause().stop().destroy();
        // Runs the main looper for 1.5 s so the late answer lands after destroy. There is no
        // assertion: the check is that delivering it throws nothing.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        emptyValue.shutdown();
        late.shutdown();
    }

    /** A server that gives every request this answer ('for "), after delayMs. */
    private static MockWebServer answering(String body, long delayMs) throws IOException {
        MockWebServer raw = new MockWebServer();
        QueueDispatcher dispatcher = new QueueDispatcher();
        // With fail-fast set, the dispatcher returns this response whenever its queue is empty,
        // which is every time here. Single quotes are turned into double quotes so the JSON can be
        // written inside Java strings.
        dispatcher.setFailFast(new MockResponse().setBody(body.replace('\'', '"')).setHeadersDelay(delayMs, TimeUnit.MILLISECONDS));
        raw.setDispatcher(dispatcher);
        raw.start();
        return raw;
    }

    @Test
    public void loggedOutStyle1ShowsSectionsBannerTapsAndTheLogin() {
        // Two items reused as the data of the long-banner, short-banner and grid sections.
        String two = "[" + item("a", "6", "1") + "," + item("b", "8", "1") + "]";
        View v = drawn(styleFor("[" + header("style1") + ",{'type':'banner'},{'type':'long_banner','data':" + two
                + "},{'type':'short_banner','data':" + two + "},{'type':'grid','data':" + two + "},{'type':'menu','title':'常用功能','data':["
                + item("显示", "9", "1") + ",{'text':'隐藏','inner_page_id':'8','jump_type':'1','show':false}]}]"));
        Activity a = (Activity) v.getContext();
        assertEquals("注册/登录", text(v, R.id.login_btn));
        assertEquals(View.GONE, v.findViewById(R.id.sign_tv).getVisibility());
        assertEquals("设置", text(((RecyclerView) v.findViewById(R.id.header_function_rv)).getChildAt(0), R.id.function_name_tv));

        RecyclerView rows = v.findViewById(R.id.function_rv);
        // One row per section after the header: banner, long banner, short banner, grid, menu.
        assertEquals(5, rows.getAdapter().getItemCount());
        // banner: the stand-in's two ads; form 0 opens the link, form 1 the native page it names
        Banner banner = rows.getChildAt(0).findViewById(R.id.function_banner);
        // The banner loads its ads asynchronously, so the test waits for both pages before
        // clicking.
        waitUntil(() -> banner.getChildCount() == 2);
        banner.getChildAt(0).performClick();
        Intent adv = shadowOf(a).getNextStartedActivity();
        assertEquals(UserCenterAdvActivity.class.getName(), adv.getComponent().getClassName());
        assertEquals(server.url() + "/index.html", adv.getStringExtra("launchAdvertisingLinksAndroid"));
        banner.getChildAt(1).performClick();
        Intent find = shadowOf(a).getNextStartedActivity();
        assertEquals(a.getPackageName() + ".find.normal", find.getAction());
        assertEquals(UserCenterNew2Fragment.class.getName(), find.getStringExtra("url"));
        // long banner one column, short banner two, grid four, menu one without the hidden child
        int[] spans = {1, 2, 4, 1};
        for (int i = 1; i <= 4; i++) {
            RecyclerView rv = rows.getChildAt(i).findViewById(R.id.function_rv);
            RecyclerView.LayoutManager lm = rv.getLayoutManager();
            // A layout manager that is not a grid counts as one column. The menu (i = 4) holds 1
            // item because its entry with `show` false is left out.
            assertEquals(spans[i - 1], lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1);
            assertEquals(i == 4 ? 1 : 2, rv.getAdapter().getItemCount());
        }
        assertEquals("常用功能", text(rows.getChildAt(4), R.id.function_title_tv));
        assertEquals("显示", text(((RecyclerView) rows.getChildAt(4).findViewById(R.id.function_rv)).getChildAt(0), R.id.function_name_tv));

        // 注册/登录 opens the login screen; a login there shows the member in the header
        v.findViewById(R.id.login_btn).performClick();
        assertEquals(LoginByValidateCodeActivity.class.getName(), started(a));
        // Robolectric does not launch the requested login screen, so it is opened directly here.
        // The header is then checked on the original view `v`.
        LoginByValidateCodeActivity login = open(LoginByValidateCodeActivity.class);
        ((EditText) login.findViewById(R.id.login_phone)).setText("13800000001");
        login.findViewById(R.id.login_get_code).performClick();
        // The code is sent asynchronously, so the test waits until the server has issued one for
        // this number.
        waitUntil(() -> server.lastCode("13800000001") != null);
        ((EditText) login.findViewById(R.id.login_code)).setText(server.lastCode("13800000001"));
        login.findViewById(R.id.login_submit).performClick();
        waitUntil(login::isFinishing);
        assertEquals("小天", text(v, R.id.login_btn));
        // The sign-in text arrives after the member data, so the test waits for it separately.
        waitUntil(() -> text(v, R.id.sign_tv).equals("今天还没签到哦"));
        assertEquals(View.VISIBLE, v.findViewById(R.id.sign_tv).getVisibility());
    }

    @Test
    public void loggedInStyle3ShowsMemberPointsAndCounts() {
        login(M1001, "token-m1001");
        Fragment style = styleFor("[" + header("style3") + "]");
        View v = drawn(style);
        // The counts come from a later request than the member name, so the test waits until the
        // history count shows before asserting the rest.
        waitUntil(() -> text(v, R.id.history_tv).equals("3"));
        assertEquals("小天", text(v, R.id.login_btn));
        assertEquals("我的", text(v, R.id.header_title_tv));
        assertEquals("120", text(v, R.id.points_tv));
        assertEquals("2", text(v, R.id.collection_tv));
        waitUntil(() -> text(v, R.id.sign_tv).equals("今天还没签到哦"));
        assertEquals(View.VISIBLE, v.findViewById(R.id.sign_tv).getVisibility());

        // the page's function lists leave the event bus with it
        Object functions = ((RecyclerView) v.findViewById(R.id.header_function_rv)).getAdapter();
        // The header's function adapter registers itself with the default EventBus while the
        // fragment is attached.
        assertTrue(EventBus.getDefault().isRegistered(functions));
        // `commitNow` removes the fragment synchronously, so unregistration can be checked on the
        // next line.
        style.getFragmentManager().beginTransaction().remove(style).commitNow();
        assertFalse(EventBus.getDefault().isRegistered(functions));
    }

    @Test
    public void style2BindsAMissingMobileAndPassesConfigFlags() {
        login(M1002, "token-m1002");
        // Sets key/value config pairs. `appBindMobile` 1 makes a member without a mobile be sent
        // to bind one.
        configs("editInformation", "0", "useoldinvite", "1", "use_newinvite_acinfo", "1", "inviteTitle", "邀请有礼", "appBindMobile", "1");
        View v = drawn(styleFor("[" + header("style2") + "]"));
        Activity a = (Activity) v.getContext();
        assertEquals("wx_小马", text(v, R.id.login_btn));
        // The bind screen is started asynchronously once the member data shows the missing mobile.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent bind = shadowOf(a).getNextStartedActivity();
        assertEquals(BindMobileNewActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("M1002", bind.getStringExtra("member_code"));
        assertTrue(bind.getBooleanExtra("appBindMobile", false));
        Intent data = personalData(v);
        assertTrue(data.getBooleanExtra("editInformation", false));
        assertTrue(data.getBooleanExtra("showChannel", false));
        assertTrue(data.getBooleanExtra("showNewInvite", false));
        assertEquals("邀请有礼", data.getStringExtra("inviteTitle"));

        // flags move only on their exact values; useInvite 0 turns the new invite off
        configs("editInformation", "1", "useoldinvite", "true", "use_newinvite_acinfo", "1", "useInvite", "0", "inviteTitle", "");
        data = personalData(drawn(styleFor("[" + header("style2") + "]")));
        // `editInformation` is a true extra for "0" and a false extra for "1". `useoldinvite`
        // "true" is not its exact enabling value, so `showChannel` is false.
        assertFalse(data.getBooleanExtra("editInformation", true));
        assertFalse(data.getBooleanExtra("showChannel", true));
        assertFalse(data.getBooleanExtra("showNewInvite", true));
        assertEquals("", data.getStringExtra("inviteTitle"));
    }

    /**
     * Taps the personal-data button, lets the click's work run, and returns the
     * `PersonalDataActivity` intent it started, failing if another screen was requested.
     */
    private static Intent personalData(View v) {
        v.findViewById(R.id.personal_data_btn).performClick();
        settle();
        Intent i = shadowOf((Activity) v.getContext()).getNextStartedActivity();
        assertEquals(PersonalDataActivity.class.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void memberInfo501ClearsTheUser() {
        login(M1001, "expired-token");
        View v = drawn(styleFor("[" + header("style1") + "]"));
        // With an expired token the member request answers 501, and the screen clears the stored
        // user. The test waits for that before checking the header resets.
        waitUntil(() -> TMSharedPUtil.getTMUser(RuntimeEnvironment.getApplication()) == null);
        settle();
        assertEquals("注册/登录", text(v, R.id.login_btn));
        assertEquals("用户信息过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
