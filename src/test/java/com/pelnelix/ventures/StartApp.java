/*
 * Launches the whole app once for inspection and asserts nothing. It starts AppServer and saves a
 * domain preference whose url points at it. It reruns Application.onCreate so the app reads that
 * preference, then builds the launcher activity found through the package manager. Once the server
 * has counted an androids download, it prints the base URL, the activity's class and the visible
 * texts of the screen and of any dialog that is showing.
 */
package com.pelnelix.ventures;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelnelix.ventures.config.TMServerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.AppServer;

/**
 * Starts the app (the start command of the README, not a test): the server stand-in on 127.0.0.1,
 * the domain setting pointing at it, then the launcher activity under Robolectric; prints what the
 * first screen shows. Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppServer server = AppServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            JsonObject domain = new JsonObject();
            domain.addProperty("url", server.url());
            domain.addProperty("hasUsed", false);
            // commit rather than apply, so the preference is written before onCreate reads it.
            app.getSharedPreferences("domain", Context.MODE_PRIVATE).edit().putString("domain", domain.toString()).commit();
            app.onCreate(); // starts again with the saved domain, as after DialogDomain
            System.out.println("server: " + TMServerConfig.BASE_URL);

            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // Taken from the launcher entry, so the run follows whichever activity the app
            // declares as its start.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // Runs the main looper until then, so the first screen's network callbacks have landed
            // before printing.
            TestSupport.waitUntil(() -> server.downloads("androids") > 0);
            System.out.println("screen: " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog:");
                print(dialog.getWindow().getDecorView());
            }
        } finally {
            // In finally, so the server is shut down even when launching throws.
            server.shutdown();
        }
    }

    /**
     * Depth-first walk that prints non-empty TextView texts. A view that is not shown is skipped
     * along with all its children.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
