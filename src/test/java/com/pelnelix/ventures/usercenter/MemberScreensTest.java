/*
 * Exercises the personal data, real-name check, invite and sign-in screens against the AppServer
 * server, with member M1001 and its token stored before each test. MemberInfo is a singleton that
 * all these screens read: the status helper loads it with a certification state and fields before
 * a screen opens, and uploads and saves write their results back into it. Photos go in through the
 * real picker flow in pick, which writes a file whose content is the given text. The test later
 * fetches each uploaded URL and compares its body with that text, which shows which picked file
 * the server stored in which field.
 */
package com.pelnelix.ventures.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.plugins.multi_image_selector.MultiImageSelectorActivity;
import com.pelnelix.ventures.usercenter.server.bean.MemberInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.AppServer;

import static com.pelnelix.ventures.TestSupport.startServer;
import static com.pelnelix.ventures.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemberScreensTest {

    /**
     * Eighteen characters: seventeen digits, then a lowercase x; the tests expect it to pass the
     * id check.
     */
    private static final String GOOD_ID = "11010519491231002x";
    private final Context context = RuntimeEnvironment.getApplication();
    private AppServer server;

    @Before
    public void setUp() {
        server = startServer();
        // Only the member code is set in the stored user; the screens load the rest from the
        // server.
        TMSharedPUtil.saveTMUser(context, new Gson().fromJson("{\"member_code\":\"M1001\"}", TMUser.class));
        // body sends this same token, so the test's own server reads are for the same member.
        TMSharedPUtil.saveTMToken(context, "token-m1001");
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    /** J9: personal data → 实名认证, both photos picked and uploaded, then submitted for review. */
    @Test
    public void memberSubmitsNameIdAndTwoPickedPhotos() throws IOException {
        PersonalDataActivity personal = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        // The mobile number comes from the server; once its text shows, the member info has
        // loaded.
        waitUntil(() -> text(personal, R.id.mobile_tv).equals("手机号：13800000001"));
        personal.findViewById(R.id.auth_row_tv).performClick();
        // The row click starts UserAuthActivity, and that intent is used to build the auth screen.
        UserAuthActivity auth = Robolectric.buildActivity(UserAuthActivity.class, shadowOf(personal).getNextStartedActivity()).setup().get();

        setText(auth, "张三", GOOD_ID);
        // Slot auth_fl_1 fills pic_idcard_z and slot auth_fl_2 fills pic_idcard_f, as the body
        // checks below show.
        pick(auth, R.id.auth_fl_1, "front");
        pick(auth, R.id.auth_fl_2, "back");
        // Both URLs stay empty until their uploads return, so this waits for both uploads before
        // saving.
        waitUntil(() -> !MemberInfo.getInstance().getPicIdcardF().isEmpty() && !MemberInfo.getInstance().getPicIdcardZ().isEmpty());
        auth.findViewById(R.id.save_tv).performClick();
        waitUntil(auth::isFinishing);

        // Submitting sets the state to 2, both in the singleton and at the server.
        assertEquals(2, MemberInfo.getInstance().getIsCertification());
        JsonObject member = serverMember();
        assertEquals(2, member.get("is_certification").getAsInt());
        // Name and id are joined into one string so that a single assertion covers both.
        assertEquals("张三 " + GOOD_ID, member.get("real_name").getAsString() + " " + member.get("idcard").getAsString());
        assertEquals("front", body(member.get("pic_idcard_z").getAsString()));
        assertEquals("back", body(member.get("pic_idcard_f").getAsString()));
    }

    /** Save checks name, then the id number (18 characters, 17 digits, check digit, lowercase x), then both photos. */
    @Test
    public void saveChecksNameThenIdNumberThenPhotos() {
        // State 0 with no fields starts from an empty form.
        status(0, "");
        UserAuthActivity auth = Robolectric.buildActivity(UserAuthActivity.class).setup().get();
        // Each call changes only the text and reads the newest toast, so the sequence shows the
        // order of checks: a name is needed before the id is looked at, and a valid id before the
        // photos.
        assertSaveToast(auth, "", "1234", "请输入姓名");
        assertSaveToast(auth, "张三", "1234", "请输入正确的18位身份证号");
        // Eighteen digits, but the last one fails the check digit rule.
        assertSaveToast(auth, "张三", "110105194912310021", "请输入正确的18位身份证号");
        // A letter among the first seventeen characters.
        assertSaveToast(auth, "张三", "1101051949123100a2", "请输入正确的18位身份证号");
        // An uppercase X passes the id check as well.
        assertSaveToast(auth, "张三", "11010519491231002X", "请上传身份证");
        assertSaveToast(auth, "张三", GOOD_ID, "请上传身份证");
        // An empty id number also goes through to the photo check.
        assertSaveToast(auth, "张三", "", "请上传身份证");

        // all checks pass: the request goes out; an unknown token (501) clears the stored user
        MemberInfo.getInstance().setPicIdcardZ("http://old/z.jpg");
        MemberInfo.getInstance().setPicIdcardF("http://old/f.jpg");
        TMSharedPUtil.saveTMToken(context, "no-such-token");
        auth.findViewById(R.id.save_tv).performClick();
        // The stored user is cleared after the server answers, so the test waits instead of
        // asserting at once.
        waitUntil(() -> TMSharedPUtil.getTMUser(context) == null);
    }

    /**
     * A save pressed while a new photo still uploads is sent by the upload's callback, with the new URL;
     * so is a first-time user's save while both photos upload; a failed upload no longer holds a save back.
     */
    @Test
    public void saveWaitsForRunningUpload() throws IOException {
        // State 3 with a name, an id and both old photo URLs, so the form is complete before any
        // new pick.
        status(3, "\"real_name\":\"张三\",\"idcard\":\"" + GOOD_ID + "\",\"pic_idcard_z\":\"http://old/z.jpg\",\"pic_idcard_f\":\"http://old/f.jpg\",");
        UserAuthActivity auth = Robolectric.buildActivity(UserAuthActivity.class).setup().get();
        // The upload of the new front photo is still running when save is pressed.
        pick(auth, R.id.auth_fl_1, "new front");
        auth.findViewById(R.id.save_tv).performClick();
        // The singleton still holds the old URL, so the save has not gone out with it yet.
        assertEquals("http://old/z.jpg", MemberInfo.getInstance().getPicIdcardZ());

        waitUntil(auth::isFinishing);
        JsonObject member = serverMember();
        // The server got the new photo's content for the front, while the back kept its old URL.
        assertEquals("new front", body(member.get("pic_idcard_z").getAsString()));
        assertEquals("http://old/f.jpg", member.get("pic_idcard_f").getAsString());

        status(0, "");
        // A fresh screen in state 0 starts empty, so both photos are new and both uploads are
        // pending when save is pressed.
        UserAuthActivity first = Robolectric.buildActivity(UserAuthActivity.class).setup().get();
        setText(first, "李四", GOOD_ID);
        pick(first, R.id.auth_fl_1, "first front");
        pick(first, R.id.auth_fl_2, "first back");
        first.findViewById(R.id.save_tv).performClick();
        waitUntil(first::isFinishing);
        // The back photo's content reaching the server shows that the save waited for the second
        // upload too.
        assertEquals("first back", body(serverMember().get("pic_idcard_f").getAsString()));

        status(3, "\"real_name\":\"张三\",\"idcard\":\"" + GOOD_ID + "\",\"pic_idcard_z\":\"http://old/z.jpg\",\"pic_idcard_f\":\"http://old/f.jpg\",");
        UserAuthActivity failed = Robolectric.buildActivity(UserAuthActivity.class).setup().get();
        pick(failed, R.id.auth_fl_1, "");  // the server refuses an empty file
        // Waiting for the failure toast makes sure the upload has ended before save is pressed.
        waitUntil(() -> context.getString(R.string.common_modify_fail).equals(ShadowToast.getTextOfLatestToast()));
        failed.findViewById(R.id.save_tv).performClick();
        // Save still goes through and closes the screen after the failed upload.
        waitUntil(failed::isFinishing);
    }

    /** 0 clears the form, 1 locks it, 2 shows 审核中 and ignores save, 3 keeps the data open. */
    @Test
    public void certificationStatusSwitchesTheForm() {
        String filled = "\"real_name\":\"张三\",\"idcard\":\"" + GOOD_ID + "\",";
        // filled ends in a comma so that status can append the state field after it.
        status(0, filled);
        UserAuthActivity auth = Robolectric.buildActivity(UserAuthActivity.class).setup().get();
        // State 0 ignores the filled name.
        assertEquals("", text(auth, R.id.name_tv));

        status(1, filled);
        auth = Robolectric.buildActivity(UserAuthActivity.class).setup().get();
        // State 1 hides the photo area and the save button and disables the name field.
        assertEquals(View.GONE, auth.findViewById(R.id.auth_ll).getVisibility());
        assertEquals(View.GONE, auth.findViewById(R.id.save_tv).getVisibility());
        assertFalse(auth.findViewById(R.id.name_tv).isEnabled());

        status(2, filled);
        auth = Robolectric.buildActivity(UserAuthActivity.class).setup().get();
        assertEquals("审核中", text(auth, R.id.save_tv));
        auth.findViewById(R.id.save_tv).performClick();
        // In state 2 the click shows no toast, so none of the save checks ran.
        assertNull(ShadowToast.getLatestToast());

        status(3, filled);
        auth = Robolectric.buildActivity(UserAuthActivity.class).setup().get();
        // State 3 shows the stored id and keeps the photo area visible.
        assertEquals(GOOD_ID, text(auth, R.id.idcard_tv));
        assertEquals(View.VISIBLE, auth.findViewById(R.id.auth_ll).getVisibility());
    }

    /** Editing not allowed: 实名认证 only toasts; the channel row shows the code; the invite row opens InviteAward. */
    @Test
    public void personalDataFollowsItsExtras() {
        Intent intent = new Intent(context, PersonalDataActivity.class).putExtra("editInformation", true)
                .putExtra("showChannel", true).putExtra("showNewInvite", true).putExtra("inviteTitle", "邀请好友");
        PersonalDataActivity activity = Robolectric.buildActivity(PersonalDataActivity.class, intent).setup().get();
        // The channel row's text comes from the server, so the test waits for it before reading
        // the other rows.
        waitUntil(() -> text(activity, R.id.channel_tv).equals("渠道码：TM1001"));
        assertEquals("昵称：小天", text(activity, R.id.nickname_tv));
        activity.findViewById(R.id.auth_row_tv).performClick();
        assertEquals("暂不允许修改资料", ShadowToast.getTextOfLatestToast());
        // The toast takes the place of navigation: no activity was started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertEquals("邀请好友", text(activity, R.id.invite_tv));
        activity.findViewById(R.id.invite_tv).performClick();
        // The invite row's intent carries the title given as inviteTitle, and the award screen
        // shows it.
        InviteAwardActivity award = Robolectric.buildActivity(InviteAwardActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("邀请好友", text(award, R.id.title_tv));
        // The invite code comes from the server, so the test waits for it.
        waitUntil(() -> text(award, R.id.invite_code_tv).equals("我的邀请码：TM1001"));
    }

    /** Not signed today: 签到 signs once, then the streak shows and the button is off. */
    @Test
    public void signInSignsOnce() {
        MemberSignInActivity activity = Robolectric.buildActivity(MemberSignInActivity.class).setup().get();
        // The sign state comes from the server; this text means that today's sign-in is still
        // open.
        waitUntil(() -> text(activity, R.id.sign_state_tv).equals("今天还没签到哦"));
        activity.findViewById(R.id.sign_btn).performClick();
        waitUntil(() -> text(activity, R.id.sign_state_tv).equals("已连续签到1天"));
        // After one sign-in the streak reads 1 and the button is disabled.
        assertFalse(activity.findViewById(R.id.sign_btn).isEnabled());
    }

    private static void status(int status, String fields) {
        // Builds the JSON as text, so fields must be empty or end in a comma; status(2, "") parses
        // {"is_certification":2}. The result is loaded into the MemberInfo singleton and stays set
        // for screens opened afterwards.
        MemberInfo.getInstance().parsingMessage(JsonParser.parseString("{" + fields + "\"is_certification\":" + status + "}").getAsJsonObject());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets both fields together, as every save check needs.
     */
    private static void setText(Activity activity, String name, String idcard) {
        ((TextView) activity.findViewById(R.id.name_tv)).setText(name);
        ((TextView) activity.findViewById(R.id.idcard_tv)).setText(idcard);
    }

    private static void assertSaveToast(UserAuthActivity auth, String name, String idcard, String toast) {
        setText(auth, name, idcard);
        auth.findViewById(R.id.save_tv).performClick();
        // Reads only the latest toast, so a click that shows no toast leaves the previous text in
        // place.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Taps a photo slot, picks a file with the given content in the picker and hands its result back. */
    private void pick(UserAuthActivity auth, int slot, String content) throws IOException {
        // Tapping a slot starts the picker for it.
        auth.findViewById(slot).performClick();
        Intent pickerIntent = shadowOf(auth).getNextStartedActivity();
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, pickerIntent).setup().get();
        // The picker starts a chooser of its own; its result is faked with the written file's URI.
        Intent chooser = shadowOf(picker).getNextStartedActivity();
        // Spaces become underscores in the file name: "new front" is written as new_front.jpg with
        // the bytes of "new front".
        File file = new File(context.getCacheDir(), content.replace(' ', '_') + ".jpg");
        Files.write(file.toPath(), content.getBytes());
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The picker finishes once it has a result; its result code and intent then go back to the
        // auth screen as though returning from the picker.
        assertTrue(picker.isFinishing());
        shadowOf(auth).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static String body(String url) throws IOException {
        // Fetches a URL with the member's token header and returns the body as text; a photo URL
        // returns the uploaded file's content.
        return new OkHttpClient().newCall(new Request.Builder().url(url).header("token", "token-m1001").build()).execute().body().string();
    }

    private JsonObject serverMember() throws IOException {
        // The member record sits under data in the info response.
        return JsonParser.parseString(body(server.url() + "/api/member/info")).getAsJsonObject().getAsJsonObject("data");
    }
}
