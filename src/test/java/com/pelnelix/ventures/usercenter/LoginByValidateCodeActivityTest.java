/*
 * Checks the login screen against the AppServer server: a phone-and-code login, a WeChat login
 * that passes through ShareActivity and WXEntryActivity, and failures that only toast. setUp
 * starts the server, resets ShareActivity's static init flag, registers a login listener and opens
 * the screen; tearDown unregisters the listener and stops the server, so no listener outlives its
 * test. The tests read the logins counter to see whether the login manager announced a login.
 */
package com.pelnelix.ventures.usercenter;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.EditText;

import com.pelnelix.ventures.TestSupport;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.share.login.LoginUtil;
import com.pelnelix.ventures.share.login.ShareActivity;
import com.pelnelix.ventures.tools.TMLoginManager;
import com.pelnelix.ventures.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

import standin.AppServer;

import static com.pelnelix.ventures.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginByValidateCodeActivityTest {

    private AppServer server;
    private Application app;
    private LoginByValidateCodeActivity activity;
    /**
     * A one-element array, so the anonymous listener can increment a count that the test holds.
     */
    private final int[] logins = new int[1];
    private final TMLoginManager.OnLoginListener loginListener = new TMLoginManager.OnLoginListener() {
        @Override
        public void onLogin() {
            // Only logins are counted; logouts are ignored.
            logins[0]++;
        }

        @Override
        public void onLogout() {
        }
    };

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // Cleared so that ShareActivity initializes its SDK objects again for this test's
        // application.
        ReflectionHelpers.setStaticField(ShareActivity.class, "isInit", false);
        TMLoginManager.registerLoginChangeListener(loginListener);
        activity = Robolectric.buildActivity(LoginByValidateCodeActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TMLoginManager.unregisterLoginChangeListener(loginListener);
        server.shutdown();
    }

    /** Code login: the implicit login action opens this screen; the code the server sent logs the member in. */
    @Test
    public void codeLoginSavesTheMember() {
        // The implicit action, the package name plus ".usercenter.login", must resolve to this
        // activity through the manifest.
        Intent action = new Intent(app.getPackageName() + ".usercenter.login");
        assertEquals(LoginByValidateCodeActivity.class.getName(),
                app.getPackageManager().resolveActivity(action, 0).activityInfo.name);

        type(R.id.login_phone, "13800001234");
        click(R.id.login_get_code);
        // The server records the code it issued for each phone; once a code is there, the send
        // request has completed.
        waitUntil(() -> server.lastCode("13800001234") != null);
        type(R.id.login_code, server.lastCode("13800001234"));
        click(R.id.login_submit);
        waitUntil(activity::isFinishing);

        // A successful login stores the member and a non-empty token and fires exactly one
        // onLogin.
        TMUser user = TMSharedPUtil.getTMUser(app);
        assertEquals("13800001234", user.getMember_name());
        assertFalse(TMSharedPUtil.getTMToken(app).isEmpty());
        assertEquals(1, logins[0]);
    }

    /** J12: 微信 asks WeChat for a SendAuth; WeChat's cancel comes back as a toast; a completed login signs in at the server. */
    @Test
    public void wechatLoginSignsInTheThirdPartyMember() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Makes the WeChat client present, so the login goes on to WeChat instead of failing.
        shadowOf(app.getPackageManager()).installPackage(wechat);

        click(R.id.login_wechat);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginUtil.WECHAT, login.getIntExtra("type", 0));
        // The controller is kept so the share screen can be paused and resumed around WeChat's
        // answer.
        ActivityController<ShareActivity> share = Robolectric.buildActivity(ShareActivity.class, login).setup();
        // ShareActivity's first action is to start WeChat with a SendAuth request for the userinfo
        // scope.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", new SendAuth.Req(sent.getExtras()).scope);

        // WeChat answers through the app's WXEntryActivity: the user cancelled
        share.pause();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // Sends the cancel response as a WeChat message addressed to the app's own package; the
        // intent this starts is then given to WXEntryActivity.
        MMessageActV2.send(app, args);
        // The token extra is added before the intent reaches WXEntryActivity.
        Intent answer = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        // Resuming after the cancel makes ShareActivity finish and show the cancel toast.
        share.resume();
        assertTrue(share.get().isFinishing());
        assertEquals("已取消登录", ShadowToast.getTextOfLatestToast());

        // a completed login hands over WeChat's user as ShareActivity does
        HashMap<String, Object> user = new HashMap<>();
        user.put("type", 2);
        user.put("uid", "wx-union-1");
        user.put("member_name", "微信用户");
        user.put("head_pic", "http://127.0.0.1/head.png");
        user.put("sex", 1);
        // ShareActivity's static listener is called directly with a WeChat user map of type 2, in
        // the shape ShareActivity hands over on a completed login.
        LoginUtil.LoginListener listener = ReflectionHelpers.getStaticField(ShareActivity.class, "listener");
        listener.onComplete(2, user);
        // The screen signs the member in at the server and closes; the stored user then carries
        // the WeChat name.
        waitUntil(activity::isFinishing);
        assertEquals("微信用户", TMSharedPUtil.getTMUser(app).getMember_name());
        assertEquals(1, logins[0]);
    }

    /** Empty phone and a wrong code end in a toast without a login; a failed third-party login too. */
    @Test
    public void loginErrorsShowAToast() {
        // With no phone, both the code button and submit stop at the same toast.
        click(R.id.login_get_code);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        click(R.id.login_submit);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        type(R.id.login_phone, "13800005678");
        click(R.id.login_get_code);
        // The test waits for the sent toast before typing a code.
        waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Picks a code that differs from the one the server sent: if the server sent 000000 the
        // test types 111111, otherwise it types 000000.
        type(R.id.login_code, "000000".equals(server.lastCode("13800005678")) ? "111111" : "000000");
        click(R.id.login_submit);
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        click(R.id.login_weibo);
        // The Weibo client is not installed, so ShareActivity fails at once with this toast.
        Robolectric.buildActivity(ShareActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertEquals("登录失败：没有可用的微博客户端", ShadowToast.getTextOfLatestToast());

        // None of the failures closed the screen, stored a user or counted a login.
        assertFalse(activity.isFinishing());
        assertNull(TMSharedPUtil.getTMUser(app));
        assertEquals(0, logins[0]);
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }
}
