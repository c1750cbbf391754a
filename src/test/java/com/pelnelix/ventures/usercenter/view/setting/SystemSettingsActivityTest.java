/*
 * Checks that SystemSettingsActivity starts its three switches from the stored values and saves
 * each click. It also checks that only the push switch posts a RefreshPushStateEvent. The test
 * object subscribes itself to the default EventBus only around the clicks and counts deliveries in
 * pushEvents.
 */
package com.pelnelix.ventures.usercenter.view.setting;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.event.RefreshPushStateEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J7: the settings screen restores and saves the three switches; push also tells the user center.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingsActivityTest {

    /**
     * Starts at zero for each test, since JUnit makes a new instance per test method.
     */
    private int pushEvents;

    @Subscribe
    public void onPush(RefreshPushStateEvent event) {
        pushEvents++;
    }

    @Test
    public void restoresAndSavesTheSwitches() {
        Context app = RuntimeEnvironment.getApplication();
        // Push and auto-play are stored off, while WiFi is left unset so its default can be
        // checked.
        TMSharedPUtil.saveTMPush(app, false);
        TMSharedPUtil.saveTMListVideoAutoPlay(app, false);
        SystemSettingsActivity a = Robolectric.buildActivity(SystemSettingsActivity.class).setup().get();
        SwitchCompat push = a.findViewById(R.id.push_sw);
        SwitchCompat wifi = a.findViewById(R.id.onlyWiFiLoadImg);
        SwitchCompat auto = a.findViewById(R.id.listVideoAutoPlay);
        assertFalse(push.isChecked());
        assertTrue(wifi.isChecked()); // default on
        assertFalse(auto.isChecked());
        EventBus.getDefault().register(this);
        try {
            push.performClick();
            wifi.performClick();
            auto.performClick();
        } finally {
            // Unregistering in finally keeps this object off the shared default bus even if a
            // click throws.
            EventBus.getDefault().unregister(this);
        }
        assertTrue(TMSharedPUtil.getTMPush(app));
        assertFalse(TMSharedPUtil.getTMOnlyWiFiLoad(app));
        assertTrue(TMSharedPUtil.getTMListVideoAutoPlay(app));
        // One event for three clicks shows that the WiFi and auto-play switches post none.
        assertEquals(1, pushEvents);
        assertEquals("系统开关", ((android.widget.TextView) a.findViewById(R.id.title_tv)).getText().toString());
    }
}
