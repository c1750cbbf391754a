/*
 * Checks that `getMemberInfoNew` picks the member by the saved token: an unknown token gets code
 * 501, and a known one gets that member's data. Each test starts a fresh server and shuts it down
 * afterwards.
 */
package com.pelnelix.ventures.usercenter.server.impl;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import standin.AppServer;

import static com.pelnelix.ventures.TestSupport.startServer;
import static com.pelnelix.ventures.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TMLoginedUserAjaxModelImplTest {

    private final AppServer server = startServer();
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        server.shutdown();
    }

    /**
     * Saves the token first so the request carries it, then blocks until the callback fires. A
     * one-element array lets the anonymous callback hand back the body. The "error" marker only
     * ends the wait: it is not a JSON object, so the parse then throws.
     */
    private JsonObject memberInfo(String token) {
        TMSharedPUtil.saveTMToken(context, token);
        final String[] body = new String[1];
        TMLoginedUserAjaxModelImpl.getInstance(context).getMemberInfoNew("M1001", new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {
                body[0] = response;
            }

            @Override
            public void onError(Object tag, Throwable e) {
                body[0] = "error";
            }

            @Override
            public void onCancel(Object tag, Throwable e) {
            }
        });
        waitUntil(() -> body[0] != null);
        return JsonParser.parseString(body[0]).getAsJsonObject();
    }

    @Test
    public void tokenHeaderPicksTheMemberAndUnknownTokenGets501() {
        // The unknown token is tried first, so the known token saved next overwrites it.
        assertEquals(501, memberInfo("no-such-token").get("code").getAsInt());

        JsonObject known = memberInfo("token-m1001");
        assertEquals(200, known.get("code").getAsInt());
        assertEquals("13800000001", known.getAsJsonObject("data").get("mobile").getAsString());
    }
}
