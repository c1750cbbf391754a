/*
 * Drives the share helper end to end under Robolectric: each test calls TMShareUtil or starts
 * ShareActivity directly, then reads the intents the app started to see what reached the WeChat
 * client, what the listener heard and what was toasted. runShareActivity must come before
 * sentToWechat, since each pops the next started intent from the same queue. Callbacks from the
 * share and login listeners collect in the results list, which starts empty for each test. A test
 * makes a client present by installing its package through the shadow package manager.
 */
package com.pelnelix.ventures.share.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.bean.TMPictureShare;
import com.pelnelix.ventures.share.login.LoginUtil;
import com.pelnelix.ventures.share.login.ShareActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import static com.pelnelix.ventures.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TMShareUtilTest {

    /**
     * A loopback page that every link gets as its URL and that is compared with the webpage URL
     * WeChat receives.
     */
    private static final String URL = "http://127.0.0.1/share/index.html";

    private Application app;
    private Activity host;
    /**
     * Each callback appends its kind and the int it got, such as "error 13 " plus the message, so
     * one list comparison checks both the order and the count of callbacks.
     */
    private final List<String> results = new ArrayList<>();
    private final PlatformActionListener listener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> data) {
            results.add("complete " + i);
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            results.add("error " + i + " " + throwable.getMessage());
        }

        @Override
        public void onCancel(Platform platform, int i) {
            results.add("cancel " + i);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the SDK objects are static: bind them to this test's application
        ReflectionHelpers.setStaticField(ShareActivity.class, "isInit", false);
        // A plain activity that hosts the chooser dialog; the share helper is given it as its
        // context.
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** J13: the chooser's 朋友圈 sends the link to WeChat's timeline; a QQ share without a QQ client reports its error. */
    @Test
    public void sharedLinkReachesTheChosenPlatform() {
        install("com.tencent.mm");
        TMShareUtil.getInstance(host).shareLink(link("分享标题", "分享描述"), listener);
        // The helper shows its platform chooser as an AlertDialog; the test expects five rows with
        // 朋友圈 at position 1.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(5, items.getCount());
        assertEquals("朋友圈", items.getAdapter().getItem(1));
        shadowOf(items).performItemClick(1);

        // The click's only effect is to start ShareActivity; the test expects the type extra 12
        // for the timeline choice.
        Intent share = runShareActivity();
        assertEquals(12, share.getIntExtra("type", 0));
        // sentToWechat pops the intent that ShareActivity sent on, so it has to follow
        // runShareActivity.
        SendMessageToWX.Req req = sentToWechat();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("分享标题", req.message.title);
        assertEquals(URL, ((WXWebpageObject) req.message.mediaObject).webpageUrl);

        install("com.tencent.mobileqq");
        // The QQ package is installed, yet the share is expected to end in the listener's onError
        // with type 13 and the client message, plus a failure toast.
        TMShareUtil.getInstance(host).shareQQOnlyLink(link("分享标题", "分享描述"), listener);
        assertEquals(13, runShareActivity().getIntExtra("type", 0));
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        // results holds exactly this one entry, so the earlier WeChat share added nothing to the
        // listener.
        assertEquals(Collections.singletonList("error 13 没有可用的QQ客户端"), results);

        // Opening a mini program starts an activity that is not run here; its intent carries type
        // 23 and the three arguments as extras.
        TMShareUtil.getInstance(host).goWXApp("gh_123", "pages/index?a=1", 2, listener);
        Intent miniProgram = shadowOf(app).getNextStartedActivity();
        assertEquals(23, miniProgram.getIntExtra("type", 0));
        assertEquals("gh_123", miniProgram.getStringExtra("username"));
        assertEquals("pages/index?a=1", miniProgram.getStringExtra("path"));
        assertEquals(2, miniProgram.getIntExtra("app_type", 0));
    }

    /** Titles over 30 characters become 28 + "...", descriptions over 40 become 38 + "..."; at the limit they stay. */
    @Test
    public void linkTextIsCutAtItsLimits() {
        install("com.tencent.mm");
        // 31 characters, one over the title limit; the description below is 41 characters, one
        // over its limit.
        String title = "标题标题标题标题标题标题标题标题标题标题标题标题标题标题标题标";
        String description = "描述描述描述描述描述描述描述描述描述描述描述描述描述描述描述描述描述描述描述描述描";

        TMShareUtil.getInstance(host).shareWechatOnlyLink(link(title, description), null, listener);
        runShareActivity();
        SendMessageToWX.Req req = sentToWechat();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        // Worked example: the 31-character title becomes its first 28 characters plus "...", 31 in
        // all, and the description becomes its first 38 plus "...".
        assertEquals(title.substring(0, 28) + "...", req.message.title);
        assertEquals(description.substring(0, 38) + "...", req.message.description);

        // At exactly 30 and 40 characters nothing is cut.
        TMShareUtil.getInstance(host).shareWechatOnlyLink(link(title.substring(0, 30), description.substring(0, 40)), null, listener);
        runShareActivity();
        req = sentToWechat();
        assertEquals(title.substring(0, 30), req.message.title);
        assertEquals(description.substring(0, 40), req.message.description);
    }

    /** A Weibo picture share whose picture can't be loaded reports its error and closes. */
    @Test
    public void weiboPictureThatFailsToLoadReportsAnError() {
        // ShareActivity reports here to a static login listener and not to the
        // PlatformActionListener, so this listener records into the same results list.
        ShareActivity.setLoginListener(new LoginUtil.LoginListener() {
            public void onComplete(int type, HashMap<String, Object> data) { results.add("complete " + type); }
            public void onError(int type, String message) { results.add("error " + type); }
            public void onCancel(int type) { results.add("cancel " + type); }
        });
        // The picture path points into the cache directory at a file the test never writes, so
        // loading it fails.
        Intent intent = new Intent(app, ShareActivity.class).putExtra("type", 15).putExtra("share_type", 3)
                .putExtra("share_param", new TMPictureShare(app.getCacheDir() + "/missing.png"));
        ShareActivity sharing = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // ShareActivity finishes by itself after reporting; waiting for that lets the results
        // assertion see the callback.
        waitUntil(sharing::isFinishing);
        assertEquals(Collections.singletonList("error 15"), results);
    }

    private TMLinkShare link(String title, String description) {
        TMLinkShare link = new TMLinkShare();
        link.setTitle(title);
        link.setDescription(description);
        link.setUrl(URL);
        // The thumb comes from the local_logo preference, or from its default when nothing was
        // saved.
        link.setThumb(app.getSharedPreferences("local_logo", 0).getString("local_logo", ""));
        return link;
    }

    /**
     * Registers the package with the shadow package manager so that checks for an installed client
     * find it; nothing else of the app is added.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Runs the ShareActivity that TMShareUtil started until it finishes; returns its intent. */
    private Intent runShareActivity() {
        // Pops the next started intent, so each call consumes one; the assertion fails if the
        // helper started something else first.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume; the wait then lets the share finish and close.
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        waitUntil(activity::isFinishing);
        return intent;
    }

    private SendMessageToWX.Req sentToWechat() {
        // The next started intent must target the WeChat package; its extras are rebuilt into a
        // SendMessageToWX.Req so the test can read the scene and message fields.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(sent.getExtras());
        return req;
    }
}
