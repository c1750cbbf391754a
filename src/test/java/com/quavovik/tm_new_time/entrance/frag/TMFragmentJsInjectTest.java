/*
 * Drives the web fragment TMFragmentJsInject inside FindThreeFragmentActivity under Robolectric.
 * Each test opens a host with an intent, binds the platform WebView beneath the fragment's SDK
 * view, and talks to the page through the android JavaScript interface. Answers come back as
 * javascript: URLs loaded into the view, so post() returns the last loaded URL and callback()
 * parses the JSON argument out of it. Commands that leave the page are checked through started
 * intents, with results fed back by receiveResult. Each open replaces the activity, view and web
 * fields, and bindWebView must run again whenever the fragment's view is rebuilt.
 */
package com.quavovik.tm_new_time.entrance.frag;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.share.login.ShareActivity;
import com.pelnelix.ventures.tools.change_activity.TablayoutChange;
import com.pelnelix.ventures.usercenter.LoginByValidateCodeActivity;
import com.quavovik.tm_new_time.AnalyticsWebInterface;
import com.quavovik.tm_new_time.QREvent;
import com.quavovik.tm_new_time.R;
import com.quavovik.tm_new_time.ui.QRScanActivity;
import com.quavovik.tm_own_find.view.FindThreeFragmentActivity;
import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import standin.AppServer;

import static com.pelnelix.ventures.TestSupport.startServer;
import static com.pelnelix.ventures.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TMFragmentJsInjectTest {

    /** 实现 TablayoutChange 的宿主；类名含 BottomNavi，算作首页 */
    public static class BottomNavigationHost extends FindThreeFragmentActivity implements TablayoutChange {
        /**
         * Records the last call from the page: hideTablayout sets false and showTablayout sets
         * true; it starts true.
         */
        boolean tabsShown = true;

        @Override
        public void showTablayout() {
            tabsShown = true;
        }

        @Override
        public void hideTablayout() {
            tabsShown = false;
        }
    }

    /**
     * The host opened last; nextStarted() and the finishing checks read it.
     */
    private FindThreeFragmentActivity activity;
    /**
     * Platform WebView under the SDK view, used for its settings and for calling its
     * WebViewClient.
     */
    private android.webkit.WebView view;
    /**
     * Robolectric shadow of view, giving the JavaScript interface, the last loaded URL, the
     * history and the installed clients.
     */
    private ShadowWebView web;

    /**
     * Points the intent at host whatever class it named, starts host, makes it current and binds
     * its web view. The host is returned with its own type so subclass fields stay reachable.
     */
    private <T extends FindThreeFragmentActivity> T open(Class<T> host, Intent intent) {
        T page = Robolectric.buildActivity(host, intent.setClass(RuntimeEnvironment.getApplication(), host)).setup().get();
        activity = page;
        bindWebView();
        return page;
    }

    private void bindWebView() {
        // Finds the fragment in find_container and its SDK WebView; getView() on that gives the
        // platform WebView Robolectric can shadow.
        WebView x5 = activity.getSupportFragmentManager().findFragmentById(R.id.find_container).getView().findViewById(R.id.view_web_hrzw);
        view = (android.webkit.WebView) x5.getView();
        web = shadowOf(view);
    }

    /**
     * Type 2 carries url as the page address and model_name as the title; a relative url such as
     * /index.html loads under TMServerConfig.BASE_URL.
     */
    private <T extends FindThreeFragmentActivity> T open(Class<T> host, String url) {
        return open(host, new Intent().putExtra("type", 2).putExtra("url", url).putExtra("model_name", "活动"));
    }

    /** 网页调用 window.android.postMessage，返回网页最后收到的 url */
    private String post(String fcName, String data) {
        ((AnalyticsWebInterface) web.getJavascriptInterface("android"))
                .postMessage("{\"fcName\":\"" + fcName + "\"" + (data == null ? "" : ",\"data\":" + data) + "}");
        // data goes into the message as raw JSON, so a string needs its own quotes, as "onUser"
        // has. Idling the main looper runs the work the bridge posted, so the answer URL is loaded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return web.getLastLoadedUrl();
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * User stored by the login tests; its site_code s9 is what getHeadInfo reports as siteCode,
     * and its Gson JSON is what the page receives.
     */
    private static TMUser user() {
        return new Gson().fromJson("{\"member_code\":\"m1\",\"member_name\":\"小明\",\"site_code\":\"s9\"}", TMUser.class);
    }

    /**
     * J14: the page loads with its title, answers a command from the stored token, Back walks its history, the file
     * chooser returns the pick; phone links and pages of other sites leave the view.
     */
    @Test
    public void webPageAnswersThroughTheBridge() {
        // The token is stored before the page opens, so the getTMToken answer can be checked at
        // once.
        TMSharedPUtil.saveTMToken(RuntimeEnvironment.getApplication(), "tk-1");
        open(FindThreeFragmentActivity.class, "/index.html");
        assertEquals("活动", ((TextView) activity.findViewById(R.id.find_title)).getText().toString());
        assertEquals(TMServerConfig.BASE_URL + "/index.html", web.getLastLoadedUrl());
        assertEquals("javascript:getTMTokenCallback('tk-1')", post("getTMToken", null));

        // One-slot holder so the lambdas can keep the Uri array the page's callback receives.
        Uri[][] picked = new Uri[1][];
        Intent chooser = chooseFile(value -> picked[0] = value, "image/*");
        // The started intent is a chooser, and the intent it wraps carries the requested type.
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Uri file = Uri.parse("content://media/external/images/1");
        // A single data Uri in the result reaches the callback as a one-element array.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, picked[0][0]);
        // an input without accept (one empty type) or with several types gets the picker for images and videos
        for (String[] accept : new String[][]{{""}, {"image/*", "video/*"}}) {
            Intent any = (Intent) chooseFile(value -> picked[0] = value, accept).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("*/*", any.getType());
            assertEquals(2, any.getStringArrayExtra(Intent.EXTRA_MIME_TYPES).length);
        }

        // phone links go to the dialer; pages of other sites open in the browser, away from the bridge
        assertFalse(view.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(view.getSettings().getAllowUniversalAccessFromFileURLs());
        String shown = web.getLastLoadedUrl();
        // For both links shouldOverrideUrlLoading returns true, an ACTION_VIEW intent with the
        // same address starts, and the view keeps its last loaded URL.
        for (String link : new String[]{"tel:10086", "http://other.example/page.html"}) {
            assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, link));
            Intent opened = nextStarted();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(link, opened.getDataString());
        }
        assertEquals(shown, web.getLastLoadedUrl());
        // A link under BASE_URL stays inside the view and is loaded there.
        web.getWebViewClient().shouldOverrideUrlLoading(view, TMServerConfig.BASE_URL + "/next.html");
        assertEquals(TMServerConfig.BASE_URL + "/next.html", web.getLastLoadedUrl());

        // With two history entries, the first Back goes back one entry. That leaves one entry, so
        // the second Back has nowhere to go and finishes the activity.
        web.pushEntryToHistory(TMServerConfig.BASE_URL + "/index.html");
        web.pushEntryToHistory(TMServerConfig.BASE_URL + "/detail.html");
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Each command answers from the stored user, token and theme; login, share and upload go to their screens. */
    @Test
    public void commandsAnswerFromStoredState() throws Exception {
        // The AppServer's url() is what the page reports as domain, and uploads land under it.
        AppServer server = startServer();
        try {
            // An absolute address is loaded as given, without BASE_URL in front.
            open(FindThreeFragmentActivity.class, "http://127.0.0.1:1/full.html");
            assertEquals("http://127.0.0.1:1/full.html", web.getLastLoadedUrl());
            // Nothing is stored yet, so the login check answers false and the user info is the
            // string null.
            assertEquals("javascript:checkTMLoginCallback(false)", post("checkTMLogin", null));
            assertEquals("javascript:getTMUserInfoCallback('null')", post("getTMUserInfo", null));

            post("goToLogin", null);
            Intent login = nextStarted();
            assertEquals(LoginByValidateCodeActivity.class.getName(),
                    activity.getPackageManager().resolveActivity(login, 0).activityInfo.name);
            // Storing the token and user after goToLogin answers the pending goToLoginCallback,
            // with no further message from the page.
            TMSharedPUtil.saveTMToken(activity, "tk-2");
            TMSharedPUtil.saveTMUser(activity, user());
            String userJson = new Gson().toJson(user());
            assertEquals("javascript:goToLoginCallback('" + userJson + "')", web.getLastLoadedUrl());
            assertEquals("javascript:checkTMLoginCallback(true)", post("checkTMLogin", null));
            assertEquals("javascript:getTMUserInfoCallback('" + userJson + "')", post("getTMUserInfo", null));

            // getHeadInfo answers with theme and title colours, the background type, the server
            // address as domain and the stored user's site code.
            JsonObject head = callback(post("getHeadInfo", null), "getHeadInfoCallback");
            assertEquals("1E88E5", head.get("themeColor").getAsString());
            assertEquals("FFFFFF", head.get("titleColor").getAsString());
            assertEquals(0, head.get("backgroundType").getAsInt());
            assertEquals(server.url(), head.get("domain").getAsString());
            assertEquals("s9", head.get("siteCode").getAsString());

            post("getTMLocationInfo", null);
            long end = System.currentTimeMillis() + 15_000;  // AMap answers as the clock runs
            // Idles the main looper in 500 ms steps with short real sleeps until the location
            // answer loads or 15 real seconds pass.
            while (!web.getLastLoadedUrl().contains("getTMLocationInfoCallback") && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                Thread.sleep(20);
            }
            JsonObject location = callback(web.getLastLoadedUrl(), "getTMLocationInfoCallback");
            assertFalse(location.get("result").getAsBoolean());
            assertEquals(12, location.get("errorInfo").getAsInt());  // AMap: no location permission

            // Share message template; %d is the share type, and the tests send 2, 0 and 1.
            String share = "{\"title\":\"标题\",\"content\":\"内容\",\"url\":\"http://127.0.0.1/s\",\"thumbna\":\"\",\"type\":%d}";
            post("goToShare", String.format(share, 2));
            // Share type 2 starts an intent with type extra 11, with or without the thumbnail
            // field.
            assertEquals(11, nextStarted().getIntExtra("type", 0));
            post("goToShare", String.format(share, 2).replace("\"thumbna\":\"\",", ""));  // the thumbnail is optional
            assertEquals(11, nextStarted().getIntExtra("type", 0));
            post("goToShare", String.format(share, 0));
            // Share type 0 starts nothing and shows a list dialog with five entries instead.
            assertEquals(5, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
            // Share type 1 is tried after the package built here is installed, and its intent has
            // type 13.
            PackageInfo qq = new PackageInfo();
            qq.packageName = "com.tencent.mobileqq";
            shadowOf(activity.getPackageManager()).installPackage(qq);
            post("goToShare", String.format(share, 1));
            Intent qqShare = nextStarted();
            assertEquals(13, qqShare.getIntExtra("type", 0));
            // Running ShareActivity on that intent until it finishes sends the page
            // goToShareCallback with code 500 and the share type.
            ShareActivity sharing = Robolectric.buildActivity(ShareActivity.class, qqShare).setup().get();
            waitUntil(sharing::isFinishing);
            assertEquals("javascript:goToShareCallback('{\"code\":500,\"type\":1}')", web.getLastLoadedUrl());
            // This command starts an intent with type 23 and passes username through as an extra.
            post("gotoWXMiniProgram", "{\"username\":\"gh_1\",\"path\":\"p\",\"type\":\"2\"}");
            Intent mini = nextStarted();
            assertEquals(23, mini.getIntExtra("type", 0));
            assertEquals("gh_1", mini.getStringExtra("username"));

            post("uploadFile", "{\"type\":1}");  // maxCount defaults to one file
            Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals("video/*", pick.getType());
            assertFalse(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
            // Type 0 with maxCount 3 asks for images and allows several picks.
            post("uploadFile", "{\"type\":0,\"maxCount\":3}");
            pick = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals("image/*", pick.getType());
            assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
            // The list is synchronized and read through waitUntil because upload results arrive
            // asynchronously. Each callback adds the URL, an error line or cancel.
            List<String> uploaded = Collections.synchronizedList(new ArrayList<>());
            activity.setmUpload(new TMActivity.Upload() {
                public void onSuccess(String url) { uploaded.add(url); }
                public void onError(String msg) { uploaded.add("error " + msg); }
                public void onCancel() { uploaded.add("cancel"); }
            });
            // Two picked files come back as ClipData, the form used for multiple selection; each
            // upload is expected at the server's /uploads/ plus the file name.
            ClipData files = ClipData.newRawUri("", Uri.fromFile(file("a.png", "A".getBytes())));
            files.addItem(new ClipData.Item(Uri.fromFile(file("b.png", "B".getBytes()))));
            Intent result = new Intent();
            result.setClipData(files);
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, result);
            waitUntil(() -> uploaded.size() == 2);
            // Sorting removes any dependence on which upload finishes first.
            Collections.sort(uploaded);
            assertEquals(server.url() + "/uploads/a.png", uploaded.get(0));
            assertEquals(server.url() + "/uploads/b.png", uploaded.get(1));

            // An unknown fcName only writes a log line under the tag Function.
            post("noSuchCommand", null);
            assertTrue(ShadowLog.getLogsForTag("Function").stream().anyMatch(l -> l.msg.equals("unknown fcname = noSuchCommand")));
            post("homeBackClicked", null);
            assertTrue(activity.isFinishing());
        } finally {
            server.shutdown();
        }
    }

    /** The scanned text reaches the page that asked, also after its view came back from the back stack, inside a quoted JS string; another page's scan is ignored. */
    @Test
    public void scannedTextReachesThePageEscaped() throws Exception {
        open(FindThreeFragmentActivity.class, "/index.html");
        // the page comes back from the back stack with a new view and still hears its scan
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.find_container, new android.support.v4.app.Fragment()).addToBackStack(null).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.getSupportFragmentManager().popBackStackImmediate();
        // The pop rebuilt the fragment's view, so the WebView fields are bound again to the new
        // one.
        bindWebView();
        post("goToQRcode", null);
        Intent scan = nextStarted();
        assertEquals(QRScanActivity.class.getName(), scan.getComponent().getClassName());
        // The scan intent carries a timeStamp. A QREvent with any other stamp, here one more,
        // belongs to another page and changes nothing.
        long timeStamp = scan.getLongExtra("timeStamp", 0);
        String before = web.getLastLoadedUrl();
        EventBus.getDefault().post(new QREvent(timeStamp + 1, "other"));
        assertEquals(before, web.getLastLoadedUrl());

        // QRScanActivity asks for an image as it starts; answering with the QR file gets its text
        // to the page and finishes the scanner.
        QRScanActivity scanner = Robolectric.buildActivity(QRScanActivity.class, scan).setup().get();
        Intent pick = shadowOf(scanner).getNextStartedActivityForResult().intent;
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(qrImage("it's a\\b\nc"))));
        shadowOf(Looper.getMainLooper()).idle();
        // Quote, backslash and newline are escaped for the JS string, so "it's a\b", a newline and
        // "c" arrive as it\'s a\\b\nc.
        assertEquals("javascript:goToQRcodeCallback('it\\'s a\\\\b\\nc')", web.getLastLoadedUrl());
        assertTrue(scanner.isFinishing());
    }

    /** A native component opens its activity, its fragment by class name, or a web page; the find screen builds each. */
    @Test
    public void nativeComponentsRouteByKind() {
        open(FindThreeFragmentActivity.class, "/index.html");
        // paramStr is JSON inside a JSON string, hence the escaped quotes. A native src naming an
        // activity class starts that class directly, and the "7" from paramStr arrives as the int
        // extra id.
        post("goToNativeComponents", component(QRScanActivity.class.getName(), true, "{\\\"id\\\":\\\"7\\\"}"));
        Intent next = nextStarted();
        assertEquals(QRScanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7, next.getIntExtra("id", 0));

        // A native src that is not an activity goes to the .find.normal action as type 1, with
        // paramStr passed unchanged as param.
        post("goToNativeComponents", component("com.example.NoSuchFragment", true, "{\\\"a\\\":1}"));
        next = nextStarted();
        assertEquals(activity.getPackageName() + ".find.normal", next.getAction());
        assertEquals(1, next.getIntExtra("type", 0));
        assertEquals("{\"a\":1}", next.getStringExtra("param"));
        // The named class does not exist, so the find screen built from this intent finishes and
        // shows a toast.
        FindThreeFragmentActivity missing = Robolectric.buildActivity(FindThreeFragmentActivity.class,
                next.setClass(activity, FindThreeFragmentActivity.class)).setup().get();
        assertTrue(missing.isFinishing());
        assertEquals("页面不存在", ShadowToast.getTextOfLatestToast());

        // A non-native src is a web path: it becomes type 2 with BASE_URL in front, and paramStr's
        // title is what getHeadInfo reports on that page.
        post("goToNativeComponents", component("/news.html", false, "{\\\"title\\\":\\\"新闻\\\"}"));
        next = nextStarted();
        assertEquals(2, next.getIntExtra("type", 0));
        assertEquals(TMServerConfig.BASE_URL + "/news.html", next.getStringExtra("url"));
        open(FindThreeFragmentActivity.class, next);
        assertEquals(TMServerConfig.BASE_URL + "/news.html", web.getLastLoadedUrl());
        assertEquals("新闻", callback(post("getHeadInfo", null), "getHeadInfoCallback").get("title").getAsString());

        // type 1 naming the web fragment itself: param carries urlStr
        open(FindThreeFragmentActivity.class, new Intent().putExtra("type", 1)
                .putExtra("url", TMFragmentJsInject.class.getName()).putExtra("param", "{\"urlStr\":\"/a.html\"}"));
        // With type 1 naming TMFragmentJsInject itself, the address comes from urlStr inside
        // param, again under BASE_URL.
        assertEquals(TMServerConfig.BASE_URL + "/a.html", web.getLastLoadedUrl());
    }

    /** The page level is 1 on a host with tabs, 2 elsewhere; level changes show or hide the tabs; the notice function hears logins on the home page. */
    @Test
    public void pageLevelFollowsTheHost() {
        BottomNavigationHost home = open(BottomNavigationHost.class, "/index.html");
        assertEquals("javascript:getHomePageLevelCallback('{\"level\":1}')", post("getHomePageLevel", null));
        // Level 2 hides the host's tabs and level 1 shows them again; tabsShown records each call.
        post("changePageLevel", "{\"level\":2}");
        assertFalse(home.tabsShown);
        post("changePageLevel", "{\"level\":1}");
        assertTrue(home.tabsShown);
        // setNoticeFunName names a page function; saving a user on this home host then calls it
        // with the user's JSON.
        post("setNoticeFunName", "\"onUser\"");
        TMSharedPUtil.saveTMUser(home, user());
        assertEquals("javascript:onUser('" + new Gson().toJson(user()) + "')", web.getLastLoadedUrl());

        // A plain FindThreeFragmentActivity reports level 2, and asking it for level 1 does not
        // finish it.
        open(FindThreeFragmentActivity.class, "/index.html");
        assertEquals("javascript:getHomePageLevelCallback('{\"level\":2}')", post("getHomePageLevel", null));
        post("changePageLevel", "{\"level\":1}");
        assertFalse(activity.isFinishing());
    }

    /** Opens the page's file chooser for the accept types; returns the chooser it started. */
    private Intent chooseFile(android.webkit.ValueCallback<Uri[]> callback, String... accept) {
        // Calls the installed WebChromeClient as a page's file input would, with a null WebView
        // and a createIntent that returns null; the chooser read back is built by the fragment
        // from getAcceptTypes.
        web.getWebChromeClient().onShowFileChooser(null, callback, new WebChromeClient.FileChooserParams() {
            public String[] getAcceptTypes() { return accept; }
            public int getMode() { return MODE_OPEN; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        // The chooser is started for a result, so it is taken from the for-result queue.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /**
     * Builds the goToNativeComponents data; paramStr goes between quotes unescaped, so callers
     * pass it with its inner quotes already escaped.
     */
    private static String component(String src, boolean isNative, String paramStr) {
        return "{\"androidInfo\":{\"src\":\"" + src + "\",\"native\":" + isNative + ",\"paramStr\":\"" + paramStr + "\"}}";
    }

    /**
     * Removes the javascript:name(' prefix and the closing two characters ') and parses what is
     * left. For example, javascript:getHeadInfoCallback('{"level":1}') gives {"level":1}. A wrong
     * prefix fails with the whole URL as the message.
     */
    private static JsonObject callback(String url, String name) {
        String prefix = "javascript:" + name + "('";
        assertTrue(url, url.startsWith(prefix));
        return new Gson().fromJson(url.substring(prefix.length(), url.length() - 2), JsonObject.class);
    }

    /**
     * Writes bytes to a named file in the app cache; the name is the last part of the upload URL
     * the test expects.
     */
    private static File file(String name, byte[] bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * Encodes text as a 240 by 240 QR code with a UTF-8 hint, paints set modules black and the
     * rest white, and saves the image as qr.png in the cache for the scanner.
     */
    private static File qrImage(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        ImageIO.write(image, "png", file);
        return file;
    }
}
