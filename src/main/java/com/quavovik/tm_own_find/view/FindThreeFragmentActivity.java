/*
 * Hosts one page, chosen by the intent extras, under a header with a back button and a title taken
 * from model_name. On first creation, createFragment builds either a reflectively loaded fragment
 * class or a web fragment and places it in find_container. If no page can be built, a toast is
 * shown and the activity finishes. After recreation the fragment manager restores the page, and
 * the field only looks it up again. A TMFragment page gets back presses first, and hideTitle lets
 * the page hide the header.
 */
package com.quavovik.tm_own_find.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.tools.change_activity.TitleChange;
import com.quavovik.tm_new_time.R;
import com.quavovik.tm_new_time.entrance.frag.TMFragmentJsInject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * 通用页面：type 1 打开 url 指定的 Fragment 类（全部 extras 作参数），
 * type 2 用 TMFragmentJsInject 打开网页 url（param 中加 urlStr）；标题为 model_name
 */
public class FindThreeFragmentActivity extends TMActivity implements TitleChange {

    private static final String TAG = "FindThreeFragment";

    private View header;
    /**
     * The page in find_container, used by onBackPressed. It is null when creation failed, and the
     * activity then finishes.
     */
    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_three);
        header = findViewById(R.id.find_header);
        findViewById(R.id.find_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // A copy, so rewriting param and handing the bundle to the page do not change the
        // launching intent's extras.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
        TextView title = findViewById(R.id.find_title);
        title.setText(extras.getString("model_name", ""));

        // The fragment manager restores the page itself; creating another would put a second page
        // into the container.
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.find_container);
            return;
        }
        fragment = createFragment(extras);
        if (fragment == null) {
            Toast.makeText(this, "页面不存在", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.find_container, fragment).commit();
    }

    private Fragment createFragment(Bundle extras) {
        // Type 1 treats url as a fully qualified class name and type 2 as a web address. Any other
        // type yields null, including a missing extra, which reads as 0.
        String url = extras.getString("url", "");
        int type = extras.getInt("type", 0);
        if (type == 2) {
            // For example, param {"a":1} with url "page.html" becomes
            // {"a":1,"urlStr":"page.html"}. A missing or non-object param starts from {}.
            JsonObject param = parseObject(extras.getString("param"));
            param.addProperty("urlStr", url);
            extras.putString("param", param.toString());
            Fragment web = new TMFragmentJsInject();
            web.setArguments(extras);
            return web;
        }
        if (type != 1) {
            Log.e(TAG, "unknown type " + type);
            return null;
        }
        try {
            Class<?> cls = Class.forName(url);
            if (!Fragment.class.isAssignableFrom(cls)) {
                Log.e(TAG, "not a fragment: " + url);
                return null;
            }
            // A static newInstance(Bundle) with a Fragment return type wins and receives the
            // extras. Without one, or when newInstance is not static, the public no-argument
            // constructor is used.
            try {
                Method newInstance = cls.getMethod("newInstance", Bundle.class);
                if (Modifier.isStatic(newInstance.getModifiers())
                        && Fragment.class.isAssignableFrom(newInstance.getReturnType())) {
                    return (Fragment) newInstance.invoke(null, extras);
                }
            } catch (NoSuchMethodException ignored) {
                // 没有 newInstance(Bundle)，用无参构造
            }
            Fragment page = (Fragment) cls.getConstructor().newInstance();
            page.setArguments(extras);
            return page;
        } catch (Exception e) {
            Log.e(TAG, "createFragment " + url + ": " + e);
            return null;
        }
    }

    /**
     * Empty, malformed or non-object JSON, such as an array, yields a new empty object instead of
     * failing.
     */
    private static JsonObject parseObject(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JsonElement element = JsonParser.parseString(json);
                if (element.isJsonObject()) {
                    return element.getAsJsonObject();
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "param is not JSON: " + json);
            }
        }
        return new JsonObject();
    }

    @Override
    public void onBackPressed() {
        // The page consumes the press when onBackPress returns true; only otherwise does the
        // activity handle it.
        if (fragment instanceof TMFragment && ((TMFragment) fragment).onBackPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void hideTitle() {
        header.setVisibility(View.GONE);
    }
}
