/*
 * Tests the message list's paging, pull-to-refresh and item taps, and its handling of an expired
 * login. The message data is stored through the base class. Touch events are sent to the
 * `SpringView` to load more or to refresh, and counts are waited for as answers arrive. Taps are
 * checked by the intents they start.
 */
package com.pelnelix.ventures.usercenter.view;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;

import com.liaoinstan.springview.widget.SpringView;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.UcTestBase;
import com.pelnelix.ventures.usercenter.UserCenterActivity;
import com.pelnelix.ventures.usercenter.UserCenterAdvActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.pelnelix.ventures.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * J8: the message list pages through the stand-in's messages.
 */
public class PcWeiduNewActivityTest extends UcTestBase {

    /**
     * Builds `n` messages titled 消息1..n in single-quoted JSON. Message 1 has a relative link,
     * message 2 an absolute link with `isnewjs=1`, and the rest have no link.
     */
    private static String messages(int n) {
        StringBuilder list = new StringBuilder("[");
        for (int i = 1; i <= n; i++) {
            String url = i == 1 ? "/index.html" : i == 2 ? "http://h.example/m?isnewjs=1" : "";
            list.append(i > 1 ? "," : "").append("{'title':'消息").append(i).append("','push_time':'2024-05-01','content':'内容','url':'")
                    .append(url).append("'}");
        }
        return list.append("]").toString();
    }

    /** Drags the list by dy (down > 0 at the top refreshes, up < 0 at the end loads more). */
    private static void pull(SpringView spring, ListView list, int dy) {
        if (dy < 0) {
            // Loading more needs the list scrolled to its end, so an upward drag first selects the
            // last row.
            list.setSelection(list.getCount() - 1);
        }
        settle();
        long t = SystemClock.uptimeMillis();
        float y = spring.getHeight() / 2f;
        // A down, two moves and an up make up one drag. The extra 5 px move keeps the gesture
        // moving before release.
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, y + dy + 5, 0));
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, y + dy + 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the list answers after 100 ms
    }

    @Test
    public void pagesUntilTotalPageAndReloadsOnPullDown() {
        login(M1001, "token-m1001");
        set("messages", messages(25));
        PcWeiduNewActivity a = open(PcWeiduNewActivity.class);
        ListView list = a.findViewById(R.id.collection_list);
        SpringView spring = a.findViewById(R.id.springview);
        // Pages hold 20, so 25 messages arrive as 20 and then 5, which makes page 2 the last page.
        waitUntil(() -> list.getCount() == 20);
        pull(spring, list, -300);
        waitUntil(() -> list.getCount() == 25);
        // the last page is in: a further pull asks for nothing, even when there is more now
        set("messages", messages(45));
        pull(spring, list, -300);
        // The count stays at 25 because no request is sent past the last page. The 20 new messages
        // stay unseen.
        assertEquals(25, list.getCount());
        // pull down starts again from page 1
        list.setSelection(0);
        // Refreshing from the top loads page 1 again, and 45 messages then page as 20, 40, 45.
        pull(spring, list, 300);
        waitUntil(() -> list.getCount() == 20);
        pull(spring, list, -300);
        waitUntil(() -> list.getCount() == 40);
        pull(spring, list, -300);
        waitUntil(() -> list.getCount() == 45);

        // a relative link opens on the server, a new-JS link through .find.normal, no link: nothing
        list.performItemClick(list, 0, 0);
        Intent adv = shadowOf(a).getNextStartedActivity();
        assertEquals(UserCenterAdvActivity.class.getName(), adv.getComponent().getClassName());
        assertEquals(server.url() + "/index.html", adv.getStringExtra("launchAdvertisingLinksAndroid"));
        // The ad screen is opened directly from the captured intent to check its title and that
        // its web view loads the same server URL.
        UserCenterAdvActivity page = Robolectric.buildActivity(UserCenterAdvActivity.class, adv).setup().get();
        assertEquals("消息", text(page.getWindow().getDecorView(), R.id.title_tv));
        assertEquals(server.url() + "/index.html", shadowOf((WebView) page.findViewById(R.id.adv_web)).getLastLoadedUrl());
        list.performItemClick(list, 1, 1);
        assertEquals(a.getPackageName() + ".find.normal", shadowOf(a).getNextStartedActivity().getAction());
        list.performItemClick(list, 2, 2);
        // Message 3 has no link, so the tap starts nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void expiredLoginClearsTheUserAndOpensTheUserCenter() {
        login(M1001, "expired-token");
        PcWeiduNewActivity a = open(PcWeiduNewActivity.class);
        // The redirect is started asynchronously, so the test waits for it before reading the
        // intent.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(UserCenterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNull(TMSharedPUtil.getTMUser(RuntimeEnvironment.getApplication()));
        assertEquals("用户信息过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
