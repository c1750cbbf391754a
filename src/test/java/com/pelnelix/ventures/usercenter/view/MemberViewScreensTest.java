/*
 * Tests member screens against a fresh server per test. It covers binding a mobile with an SMS
 * code, the collection and history lists, and sending feedback, including an expired token. Each
 * test first saves a user and token with `login`. It then drives the screen through its views and
 * waits for the asynchronous answers.
 */
package com.pelnelix.ventures.usercenter.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.usercenter.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AppServer;

import static com.pelnelix.ventures.TestSupport.startServer;
import static com.pelnelix.ventures.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MemberViewScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private AppServer server;

    @Before
    public void setUp() {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    /**
     * The saved user holds only `member_code`. Screens take the rest from the server using the
     * token.
     */
    private void login(String memberCode, String token) {
        TMSharedPUtil.saveTMUser(context, new Gson().fromJson("{\"member_code\":\"" + memberCode + "\"}", TMUser.class));
        TMSharedPUtil.saveTMToken(context, token);
    }

    /** A member without a phone must bind one: no way back, then phone + SMS code bind it. */
    @Test
    public void bindMobileBindsWithTheSmsCode() {
        login("M1002", "token-m1002");
        Intent intent = new Intent(context, BindMobileNewActivity.class).putExtra("member_code", "M1002").putExtra("appBindMobile", true);
        BindMobileNewActivity activity = Robolectric.buildActivity(BindMobileNewActivity.class, intent).setup().get();
        // With `appBindMobile` true the back control is hidden, and a back press leaves the screen
        // open.
        assertEquals(View.GONE, activity.findViewById(R.id.back_rl).getVisibility());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.send_code_tv).performClick();
        // Sending a code with no phone only toasts and sends nothing.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((TextView) activity.findViewById(R.id.phone_et)).setText("13900000002");
        activity.findViewById(R.id.send_code_tv).performClick();
        // The code is read back from the server once it has been issued, then typed in as a user
        // would.
        waitUntil(() -> server.lastCode("13900000002") != null);
        ((TextView) activity.findViewById(R.id.code_et)).setText(server.lastCode("13900000002"));
        activity.findViewById(R.id.bind_tv).performClick();
        waitUntil(activity::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
    }

    /** Collection and history list the titles of the member's star and footprint items. */
    @Test
    public void collectionAndHistoryListTitles() {
        login("M1001", "token-m1001");
        UserCollectionActivity collection = Robolectric.buildActivity(UserCollectionActivity.class).setup().get();
        ListView stars = collection.findViewById(R.id.collection_list);
        // The list fills asynchronously, so the test waits for both items before reading a title.
        waitUntil(() -> stars.getCount() == 2);
        assertEquals("周末去哪儿", stars.getItemAtPosition(1));

        PcUserHistoryActivity history = Robolectric.buildActivity(PcUserHistoryActivity.class).setup().get();
        assertEquals("浏览历史", ((TextView) history.findViewById(R.id.title_tv)).getText().toString());
        // History reuses the collection layout's list id and sets its own title.
        ListView footprints = history.findViewById(R.id.collection_list);
        waitUntil(() -> footprints.getCount() == 3);
        assertEquals("今日天气", footprints.getItemAtPosition(0));
    }

    /** Empty feedback only toasts; a text is sent and the screen closes; an expired token clears the user. */
    @Test
    public void feedbackNeedsText() {
        login("M1001", "token-m1001");
        PcFeedInfoActivity activity = Robolectric.buildActivity(PcFeedInfoActivity.class).setup().get();
        // An empty submit only toasts and leaves the screen open.
        activity.findViewById(R.id.submit_tv).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        ((TextView) activity.findViewById(R.id.feed_et)).setText("希望增加夜间模式");
        activity.findViewById(R.id.submit_tv).performClick();
        waitUntil(activity::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());

        // Replaces the token so the second submit is answered as expired, which clears the stored
        // user.
        login("M1001", "expired");
        Activity again = Robolectric.buildActivity(PcFeedInfoActivity.class).setup().get();
        ((TextView) again.findViewById(R.id.feed_et)).setText("再提一条");
        again.findViewById(R.id.submit_tv).performClick();
        waitUntil(() -> TMSharedPUtil.getTMUser(context) == null);
        assertEquals("用户信息过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
