/*
 * Base class for the user-center screen tests: each test gets a fresh AppServer, and every
 * activity opened through open is torn down before the server stops. Server data is written as
 * JSON with single quotes, which become double quotes when stored. The static helpers log a member
 * in, build header and item entries, find the fragment a screen shows once its config arrives, and
 * read texts and started activities after letting the main looper run.
 */
package com.pelnelix.ventures.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelnelix.ventures.TestSupport;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.AppServer;

import static com.pelnelix.ventures.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

/**
 * Server stand-in, login and screen helpers for the user-center tests. JSON is written with ' for ".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UcTestBase {

    /**
     * Members in single-quote JSON, for use with login; M1002 has an empty nickname.
     */
    public static final String M1001 = "{'member_code':'M1001','member_name':'13800000001','member_nickname':'小天','point':120}";
    public static final String M1002 = "{'member_code':'M1002','member_name':'wx_小马','member_nickname':''}";

    protected AppServer server;
    /**
     * Controllers from open, kept so that tearDown can end each activity's lifecycle.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            // Each activity is paused, stopped and destroyed in that order, and only then is the
            // server shut down.
            c.pause().stop().destroy();
        }
        server.shutdown();
    }

    /** Sets a data entry of the stand-in. */
    protected void set(String key, String json) {
        // Every single quote becomes a double quote, so a value can't hold a literal apostrophe.
        server.set(key, json.replace('\'', '"'));
    }

    /** The stand-in's configs from key, value pairs. */
    protected void configs(String... keyValues) {
        StringBuilder list = new StringBuilder("[");
        // Reads the arguments in pairs: configs("a","1","b","2") builds
        // [{'key':'a','value':'1'},{'key':'b','value':'2'}], and an odd count reads past the end
        // of the array.
        for (int i = 0; i < keyValues.length; i += 2) {
            list.append(i > 0 ? "," : "").append("{'key':'").append(keyValues[i]).append("','value':'").append(keyValues[i + 1]).append("'}");
        }
        set("configs", list + "]");
    }

    public static void login(String user, String token) {
        // Gson reads the single-quoted JSON as it is, without the quote replacement that set
        // applies.
        TMSharedPUtil.saveTMUser(RuntimeEnvironment.getApplication(), new Gson().fromJson(user, TMUser.class));
        TMSharedPUtil.saveTMToken(RuntimeEnvironment.getApplication(), token);
    }

    public static String header(String style) {
        // One header of the given style, titled 我的, with a single 设置 item for page 6 and jump type
        // 1.
        return "{'type':'header','style_type':'" + style + "','title':'我的','data':[" + item("设置", "6", "1") + "]}";
    }

    public static String item(String text, String page, String jump) {
        return "{'text':'" + text + "','inner_page_id':'" + page + "','jump_type':'" + jump + "','show':true}";
    }

    public <T extends Activity> T open(Class<T> type) {
        // setup takes the activity through create, start and resume.
        ActivityController<T> c = Robolectric.buildActivity(type).setup();
        controllers.add(c);
        return c.get();
    }

    /** The fragment the user center shows once its config has arrived. */
    public static Fragment shown(Fragment shell) {
        // The shell adds its child fragment only after the config arrives, so this waits until one
        // exists and then returns the first.
        waitUntil(() -> !shell.getChildFragmentManager().getFragments().isEmpty());
        return shell.getChildFragmentManager().getFragments().get(0);
    }

    public static Fragment shown(UserCenterActivity a) {
        // The activity's first fragment is the shell.
        return shown(a.getSupportFragmentManager().getFragments().get(0));
    }

    /** Waits until the style screen is drawn (its list has an adapter) and laid out. */
    public static View drawn(Fragment style) {
        View v = style.getView();
        // The adapter is set once the style has its data; settle then lets layout run.
        waitUntil(() -> ((RecyclerView) v.findViewById(R.id.function_rv)).getAdapter() != null);
        settle();
        return v;
    }

    public static void settle() {
        // Runs the main-looper tasks that fall due within 50 ms of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The next activity started: its class name, or its action when implicit; null when none. */
    public static String started(Activity a) {
        settle();
        Intent i = shadowOf(a).getNextStartedActivity();
        // Settling first lets posted clicks start their activity; an implicit intent has no
        // component, so its action is returned.
        return i == null ? null : i.getComponent() != null ? i.getComponent().getClassName() : i.getAction();
    }
}
