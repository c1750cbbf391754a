package com.pelnelix.ventures.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import standin.AppServer;

import static com.pelnelix.ventures.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemberScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private AppServer server;

    @Before
    public void setUp() throws IOException {
        server = AppServer.start();
        TMServerConfig.BASE_URL = server.url();
        TMSharedPUtil.saveTMUser(context, new Gson().fromJson("{\"member_code\":\"M1001\"}", TMUser.class));
        TMSharedPUtil.saveTMToken(context, "token-m1001");
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    /** Editing not allowed: 实名认证 only toasts; the channel row shows the code; the invite row opens InviteAward. */
    @Test
    public void personalDataFollowsItsExtras() {
        Intent intent = new Intent(context, PersonalDataActivity.class).putExtra("editInformation", true)
                .putExtra("showChannel", true).putExtra("showNewInvite", true).putExtra("inviteTitle", "邀请好友");
        PersonalDataActivity activity = Robolectric.buildActivity(PersonalDataActivity.class, intent).setup().get();
        waitUntil(() -> text(activity, R.id.channel_tv).contains("TM1001"));
        assertEquals("昵称：小天", text(activity, R.id.nickname_tv));

        activity.findViewById(R.id.auth_row_tv).performClick();
        assertEquals("暂不允许修改资料", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertEquals("邀请好友", text(activity, R.id.invite_tv));
        activity.findViewById(R.id.invite_tv).performClick();
        Intent invite = shadowOf(activity).getNextStartedActivity();
        assertEquals(InviteAwardActivity.class.getName(), invite.getComponent().getClassName());

        InviteAwardActivity award = Robolectric.buildActivity(InviteAwardActivity.class, invite).setup().get();
        assertEquals("邀请好友", text(award, R.id.title_tv));
        waitUntil(() -> text(award, R.id.invite_code_tv).equals("我的邀请码：TM1001"));
    }

    /** Not signed today: 签到 signs once, then the streak shows and the button is off. */
    @Test
    public void signInSignsOnce() {
        MemberSignInActivity activity = Robolectric.buildActivity(MemberSignInActivity.class).setup().get();
        waitUntil(() -> text(activity, R.id.sign_state_tv).equals("今天还没签到哦"));
        assertTrue(activity.findViewById(R.id.sign_btn).isEnabled());

        activity.findViewById(R.id.sign_btn).performClick();
        waitUntil(() -> text(activity, R.id.sign_state_tv).equals("已连续签到1天"));
        assertFalse(activity.findViewById(R.id.sign_btn).isEnabled());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
