/*
 * Reuses the collection list screen, overriding the title and the request so it loads
 * footprint_list instead of star_list.
 */
package com.pelnelix.ventures.usercenter.view;

import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.usercenter.server.impl.TMLoginedUserAjaxModelImpl;

/**
 * 浏览历史：列出浏览过的内容的标题
 */
public class PcUserHistoryActivity extends UserCollectionActivity {

    @Override
    protected String title() {
        return "浏览历史";
    }

    @Override
    protected void requestList(String memberCode, RxStringCallback callback) {
        TMLoginedUserAjaxModelImpl.getInstance(this).footprintList(memberCode, callback);
    }
}
