/*
 * Click callbacks for list items; Company receives the clicked company's JSON object.
 */
package com.pelnelix.ventures.usercenter.inf;

import com.google.gson.JsonObject;

/**
 * 列表项点击回调
 */
public interface ItemListener {

    interface Company {
        void clickCom(JsonObject company);
    }
}
