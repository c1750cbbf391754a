/*
 * List screen for the member's saved items. onCreate reads title() and calls requestList() with
 * the stored member code, and subclasses override both. In the reply, each element of data's
 * "list" array adds its "title" text to a plain ArrayAdapter. The empty view shows until at least
 * one title arrives.
 */
package com.pelnelix.ventures.usercenter.view;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;

/**
 * 我的收藏：列出收藏内容的标题（浏览历史 PcUserHistoryActivity 换了标题和接口）
 */
public class UserCollectionActivity extends UCBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_collection);
        setHeaderTitle(title());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = findViewById(R.id.collection_list);
        // Set before any data arrives, so empty_tv stays visible while loading and when the list
        // is empty.
        listView.setEmptyView(findViewById(R.id.empty_tv));
        listView.setAdapter(adapter);
        // Both overridable methods run during onCreate, so subclass overrides must not depend on
        // fields set later.
        requestList(TMSharedPUtil.getTMUser(this).getMember_code(), answer(data -> {
            // Each element must be an object with a string "title"; otherwise the JSON getters
            // here throw.
            for (JsonElement item : data.getAsJsonArray("list")) {
                adapter.add(item.getAsJsonObject().get("title").getAsString());
            }
        }));
    }

    protected String title() {
        return "我的收藏";
    }

    protected void requestList(String memberCode, RxStringCallback callback) {
        TMLoginedUserAjaxModelImpl.getInstance(this).starList(memberCode, callback);
    }
}
