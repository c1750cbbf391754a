package com.pelnelix.ventures.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.navigation.BottomNavigationActivity;
import com.pelnelix.ventures.usercenter.view.BindMobileNewActivity;
import com.youth.bannertm.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.AppServer;

import static com.pelnelix.ventures.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J3, J4: the page config picks the style; the style screens show the sections and the member.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends UcTestBase {

    @Test
    public void pageConfigPicksTheLastKnownHeaderStyle() {
        server.set("page_one", "[" + header("style2") + "," + header("style3") + "]");
        assertTrue(shown(open(UserCenterActivity.class)) instanceof UserCenterStyle3Fragment);
        server.set("page_one", "[" + header("style1") + "," + header("style9") + "]");
        assertTrue(shown(open(UserCenterActivity.class)) instanceof UserCenterStyle1Fragment);
        server.set("page_one", "[{\"type\":\"menu\",\"style_type\":\"style2\",\"data\":[]}," + header("style2") + "]");
        assertTrue(shown(open(UserCenterActivity.class)) instanceof UserCenterStyle2Fragment);
    }

    @Test
    public void noUsableConfigShowsTheDefaultUserCenter() {
        for (String page : new String[]{"[]", "[" + header("style9") + "]", null}) {
            if (page == null) {
                TMServerConfig.BASE_URL = "http://127.0.0.1:1";
            } else {
                server.set("page_one", page);
            }
            UserCenterActivity a = open(UserCenterActivity.class);
            Fragment f = shown(a);
            assertTrue(page, f instanceof UserCenterNew2DefaultFragment);
            settle();
            // hosted with SHOW_BACK_BUTTON: the shell's back is hidden, the default one closes the screen
            assertEquals(View.GONE, a.findViewById(R.id.back_tv).getVisibility());
            View back = a.findViewById(R.id.default_back_tv);
            assertEquals(View.VISIBLE, back.getVisibility());
            assertEquals("注册/登录", text(f.getView(), R.id.login_btn));
            back.performClick();
            assertTrue(a.isFinishing());
        }
        // the 我的 tab passes no SHOW_BACK_BUTTON: no back button
        BottomNavigationActivity b = open(BottomNavigationActivity.class);
        b.<android.support.design.widget.TabLayout>findViewById(com.pelnelix.ventures.navigation.R.id.nav_tab_layout).getTabAt(1).select();
        Fragment f = shown(b.getSupportFragmentManager().getFragments().get(1));
        settle();
        assertEquals(View.GONE, f.getView().findViewById(R.id.default_back_tv).getVisibility());
        f.getView().findViewById(R.id.login_btn).performClick();
        assertEquals(LoginByValidateCodeActivity.class.getName(), started(b));
    }

    @Test
    public void loggedOutStyle1ShowsSectionsAndBannerTaps() {
        String grid = "[" + item("a", "6", "1") + "," + item("b", "8", "1") + "]";
        server.set("page_one", "[" + header("style1") + ",{\"type\":\"banner\"},"
                + "{\"type\":\"long_banner\",\"data\":" + grid + "},{\"type\":\"short_banner\",\"data\":" + grid + "},"
                + "{\"type\":\"grid\",\"data\":" + grid + "},{\"type\":\"menu\",\"title\":\"常用功能\",\"data\":["
                + item("显示", "9", "1") + ",{\"text\":\"隐藏\",\"inner_page_id\":\"8\",\"jump_type\":\"1\",\"show\":false}]}]");
        UserCenterActivity a = open(UserCenterActivity.class);
        View v = drawn(shown(a));
        assertEquals("注册/登录", text(v, R.id.login_btn));
        assertEquals(View.GONE, v.findViewById(R.id.sign_tv).getVisibility());
        RecyclerView headerRv = v.findViewById(R.id.header_function_rv);
        assertEquals("设置", text(headerRv.getChildAt(0), R.id.function_name_tv));

        RecyclerView rows = v.findViewById(R.id.function_rv);
        assertEquals(5, rows.getAdapter().getItemCount());
        // banner: the stand-in's two ads; form 0 opens the link, form 1 the native page it names
        Banner banner = rows.getChildAt(0).findViewById(R.id.function_banner);
        waitUntil(() -> banner.getChildCount() == 2);
        banner.getChildAt(0).performClick();
        Intent adv = shadowOf(a).getNextStartedActivity();
        assertEquals(UserCenterAdvActivity.class.getName(), adv.getComponent().getClassName());
        assertEquals(server.url() + "/index.html", adv.getStringExtra("launchAdvertisingLinksAndroid"));
        banner.getChildAt(1).performClick();
        Intent find = shadowOf(a).getNextStartedActivity();
        assertEquals(a.getPackageName() + ".find.normal", find.getAction());
        assertEquals(UserCenterNew2Fragment.class.getName(), find.getStringExtra("url"));
        // long banner one column, short banner two, grid four, menu: the hidden child dropped
        int[] spans = {1, 2, 4, 1};
        for (int i = 1; i <= 4; i++) {
            RecyclerView rv = rows.getChildAt(i).findViewById(R.id.function_rv);
            RecyclerView.LayoutManager lm = rv.getLayoutManager();
            assertEquals(spans[i - 1], lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1);
            assertEquals(i == 4 ? 1 : 2, rv.getAdapter().getItemCount());
        }
        assertEquals("常用功能", text(rows.getChildAt(4), R.id.function_title_tv));
        assertEquals("显示", text(((ViewGroup) rows.getChildAt(4).findViewById(R.id.function_rv)).getChildAt(0), R.id.function_name_tv));
    }

    @Test
    public void loggedInStyle3ShowsMemberPointsAndCounts() {
        login(M1001, "token-m1001");
        server.set("page_one", "[" + header("style3") + "]");
        View v = drawn(shown(open(UserCenterActivity.class)));
        waitUntil(() -> text(v, R.id.history_tv).equals("3"));
        assertEquals("小天", text(v, R.id.login_btn));
        assertEquals("我的", text(v, R.id.header_title_tv));
        assertEquals("120", text(v, R.id.points_tv));
        assertEquals("2", text(v, R.id.collection_tv));
        waitUntil(() -> text(v, R.id.sign_tv).equals("今天还没签到哦"));
        assertEquals(View.VISIBLE, v.findViewById(R.id.sign_tv).getVisibility());
    }

    @Test
    public void style2BindsAMissingMobileAndPassesConfigFlags() {
        login(M1002, "token-m1002");
        server.set("page_one", "[" + header("style2") + "]");
        server.set("configs", "[{\"key\":\"editInformation\",\"value\":\"0\"},{\"key\":\"useoldinvite\",\"value\":\"1\"},"
                + "{\"key\":\"use_newinvite_acinfo\",\"value\":\"1\"},{\"key\":\"inviteTitle\",\"value\":\"邀请有礼\"},"
                + "{\"key\":\"appBindMobile\",\"value\":\"1\"}]");
        UserCenterActivity a = open(UserCenterActivity.class);
        View v = drawn(shown(a));
        assertEquals("wx_小马", text(v, R.id.login_btn));
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent bind = shadowOf(a).getNextStartedActivity();
        assertEquals(BindMobileNewActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("M1002", bind.getStringExtra("member_code"));
        assertTrue(bind.getBooleanExtra("appBindMobile", false));
        Intent data = personalData(a, v);
        assertTrue(data.getBooleanExtra("editInformation", false));
        assertTrue(data.getBooleanExtra("showChannel", false));
        assertTrue(data.getBooleanExtra("showNewInvite", false));
        assertEquals("邀请有礼", data.getStringExtra("inviteTitle"));

        // flags move only on their exact values; useInvite 0 turns the new invite off
        server.set("configs", "[{\"key\":\"editInformation\",\"value\":\"1\"},{\"key\":\"useoldinvite\",\"value\":\"true\"},"
                + "{\"key\":\"use_newinvite_acinfo\",\"value\":\"1\"},{\"key\":\"useInvite\",\"value\":\"0\"},"
                + "{\"key\":\"inviteTitle\",\"value\":\"\"}]");
        UserCenterActivity b = open(UserCenterActivity.class);
        data = personalData(b, drawn(shown(b)));
        assertFalse(data.getBooleanExtra("editInformation", true));
        assertFalse(data.getBooleanExtra("showChannel", true));
        assertFalse(data.getBooleanExtra("showNewInvite", true));
        assertEquals("", data.getStringExtra("inviteTitle"));
    }

    private static Intent personalData(Activity a, View v) {
        v.findViewById(R.id.personal_data_btn).performClick();
        settle();
        Intent i;
        while ((i = shadowOf(a).getNextStartedActivity()) != null) {
            if (i.getComponent().getClassName().equals(PersonalDataActivity.class.getName())) {
                return i;
            }
        }
        throw new AssertionError("PersonalDataActivity not started");
    }

    @Test
    public void memberInfo501ClearsTheUser() {
        login(M1001, "expired-token");
        server.set("page_one", "[" + header("style1") + "]");
        View v = drawn(shown(open(UserCenterActivity.class)));
        waitUntil(() -> TMSharedPUtil.getTMUser(RuntimeEnvironment.getApplication()) == null);
        settle();
        assertEquals("注册/登录", text(v, R.id.login_btn));
        assertEquals("用户信息过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(TMSharedPUtil.getTMUser(RuntimeEnvironment.getApplication()));
    }
}
