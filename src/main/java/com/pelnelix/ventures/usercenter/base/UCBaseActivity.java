/*
 * Base for the user-center screens. setContentView wires the shared header's back button and theme
 * color, onClick closes the screen on back, and answer() wraps server replies. Subclasses call
 * super.onCreate first, then setContentView, then pass answer() callbacks to requests and handle
 * only the data of successful replies.
 */
package com.pelnelix.ventures.usercenter.base;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.event.ModifyMemberSuccessEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 个人中心页面的基类：布局带标题栏（include_uc_header：base_header_rl、back_rl、title_tv），
 * 标题栏用主题色，返回键的点击交给 onClick
 */
public class UCBaseActivity extends TMActivity implements View.OnClickListener {

    /**
     * Parsed once in onCreate. It stays 0 (transparent) if setContentView runs before
     * super.onCreate.
     */
    protected int themeColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parsed with Color.parseColor, which expects a color string such as "#RRGGBB" and throws
        // on other input.
        themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(this));
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every layout passed here must contain back_rl and base_header_rl, or the lookups below
        // return null and fail.
        super.setContentView(layoutResID);
        findViewById(R.id.back_rl).setOnClickListener(this);
        initTheme();
    }

    /**
     * Protected so subclasses can theme more views, ideally after calling super.
     */
    protected void initTheme() {
        findViewById(R.id.base_header_rl).setBackgroundColor(themeColor);
    }

    protected void setHeaderTitle(String title) {
        ((TextView) findViewById(R.id.title_tv)).setText(title);
    }

    /**
     * Subclasses override this for their own views and call super to keep back handling.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_rl) {
            finish();
        }
    }

    /**
     * 接口应答：code 200 时把 data（没有时为空对象）交给 onData；其他 code 提示 msg，
     * 501..549 还清除登录用户；无法解析或网络失败提示“网络错误”
     */
    protected RxStringCallback answer(final OnData onData) {
        return new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                // Parses the raw string into a JsonObject. A null result, or a reply without
                // "code", is handled as a network error.
                JsonObject object = new Gson().fromJson(response, JsonObject.class);
                if (object == null || !object.has("code")) {
                    onError(tag, null);
                    return;
                }
                int code = object.get("code").getAsInt();
                if (code == 200) {
                    // For example, {"code":200,"data":{...}} passes that object on. A missing
                    // "data", or a non-object "data" such as a list, gives an empty object, so
                    // onData never gets null.
                    onData.onData(object.has("data") && object.get("data").isJsonObject()
                            ? object.getAsJsonObject("data") : new JsonObject());
                    return;
                }
                // A missing or empty msg shows the default failure text instead.
                String msg = object.has("msg") ? object.get("msg").getAsString() : "";
                Toast.makeText(UCBaseActivity.this, TextUtils.isEmpty(msg) ? "请求失败" : msg, Toast.LENGTH_LONG).show();
                // For example, {"code":503} clears the stored user and posts
                // ModifyMemberSuccessEvent so listeners can show logged-out state. A code of 400
                // only shows the toast.
                if (code >= 501 && code < 550) {
                    TMSharedPUtil.clearTMUser(UCBaseActivity.this);
                    EventBus.getDefault().post(new ModifyMemberSuccessEvent());
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {
                // The same toast is used for transport failures and replies that cannot be read.
                Toast.makeText(UCBaseActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }

            // A cancelled request is ignored, with no toast and no callback.
            @Override
            public void onCancel(Object tag, Throwable e) {
            }
        };
    }

    /**
     * Receives only the data object of a successful reply.
     */
    public interface OnData {
        void onData(JsonObject data);
    }
}
