/*
 * Opens the find screen hosting `TMWebTestFragment` and drives its web page and JavaScript bridge.
 * The intent names the fragment class and a load URL. The test reads the URL back from the shadow
 * web view and uses the fragment, registered as `tmAndroidInf`, to check the user JSON, fragment
 * navigation, title hiding and closing. It also checks link routing and file-URL access settings.
 */
package com.pelnelix.ventures.usercenter.test;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.quavovik.tm_new_time.R;
import com.quavovik.tm_own_find.view.FindThreeFragmentActivity;

import org.apache.cordova.engine.x5engine.X5WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TMWebTestFragmentTest {

    @Test
    public void cordovaPageRunsInTheFindScreen() {
        // Type 1 with a fragment class name in `url` makes the find screen host that fragment. The
        // load URL points at port 1, so only the requested URL is recorded and nothing loads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindThreeFragmentActivity.class)
                .putExtra("type", 1)
                .putExtra("url", TMWebTestFragment.class.getName())
                .putExtra("model_name", "测试")
                .putExtra("load_url", "http://127.0.0.1:1/test.html");
        FindThreeFragmentActivity activity = Robolectric.buildActivity(FindThreeFragmentActivity.class, intent).setup().get();
        TMWebTestFragment page = (TMWebTestFragment) activity.getSupportFragmentManager().findFragmentById(R.id.find_container);
        assertEquals("http://127.0.0.1:1/test.html", page.getArguments().getString("load_url"));
        X5WebView x5 = (X5WebView) page.getView();
        // The fragment's view wraps a platform `WebView`, and its Robolectric shadow records
        // loads, clients and JavaScript interfaces.
        ShadowWebView web = shadowOf((android.webkit.WebView) x5.getView());
        assertEquals("http://127.0.0.1:1/test.html", web.getLastLoadedUrl());

        TMWebTestFragment inf = (TMWebTestFragment) web.getJavascriptInterface("tmAndroidInf");
        // Before any user is saved, the bridge returns an empty string. After saving, it returns
        // the user as Gson JSON.
        assertEquals("", inf.getTMUser());
        TMUser user = new Gson().fromJson("{\"member_code\":\"m1\",\"member_name\":\"小明\"}", TMUser.class);
        TMSharedPUtil.saveTMUser(activity, user);
        assertEquals(new Gson().toJson(user), inf.getTMUser());

        // Opens another find screen with the same type 1, carrying the class name and title.
        inf.goFragment("com.example.NewsFragment", "新闻");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FindThreeFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("新闻", next.getStringExtra("model_name"));
        assertEquals(1, next.getIntExtra("type", 0));
        assertEquals("com.example.NewsFragment", next.getStringExtra("url"));

        // 非 http 链接和其他站点的页面交给系统；本站页面留在这里；文件页面不越过同源策略
        android.webkit.WebView view = (android.webkit.WebView) x5.getView();
        for (String link : new String[]{"tel:10086", "http://other.example/x.html"}) {
            // Returning true means the page does not load the link itself. Instead an ACTION_VIEW
            // intent with the link as data is started.
            assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, link));
            next = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, next.getAction());
            assertEquals(link, next.getDataString());
        }
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(view, "http://127.0.0.1:1/next.html"));
        assertFalse(view.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(view.getSettings().getAllowUniversalAccessFromFileURLs());

        inf.hideTitle();
        // `hideTitle` takes effect on the main thread, so the looper is idled before the header is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.find_header).getVisibility());
        inf.pageFinish();
        assertTrue(activity.isFinishing());
    }
}
