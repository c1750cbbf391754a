/*
 * Shows a settings screen with three switches: push notifications, loading images only on Wi-Fi,
 * and autoplaying list videos. Each switch starts from its stored preference and writes it back
 * whenever it is toggled. The push switch also posts a RefreshPushStateEvent on the default
 * EventBus so other listeners can react. All switches are tinted from the theme colour read in
 * onCreate.
 */
package com.pelnelix.ventures.usercenter.view.setting;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.sobey.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tools.TMSharedP;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.event.RefreshPushStateEvent;

import org.greenrobot.eventbus.EventBus;

public class SystemSettingsActivity extends UCBaseActivity implements View.OnClickListener {

    private SwitchCompat pushSw;
    private SwitchCompat onlyWiFiLoadImg,listVideoAutoPlay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_system_settings);

        TextView titleTv = findViewById(R.id.title_tv);
        titleTv.setText("系统开关");

        // themeColor must be set before the setSwitchColor calls below, because both tint lists
        // are built from it.
        themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(this));

        pushSw = findViewById(R.id.push_sw);
        onlyWiFiLoadImg=findViewById(R.id.onlyWiFiLoadImg);
        listVideoAutoPlay=findViewById(R.id.listVideoAutoPlay);
        // Push is on by default when the "tm_push" key has never been written.
        boolean tmPush = TMSharedP.getBoolean(this, "tm_sp", "tm_push", true);

        // Initial states are set before the listeners are attached, so filling in the stored
        // values never triggers a save or the push event.
        pushSw.setChecked(tmPush);
        onlyWiFiLoadImg.setChecked(TMSharedPUtil.getTMOnlyWiFiLoad(this));
        listVideoAutoPlay.setChecked(TMSharedPUtil.getTMListVideoAutoPlay(this));

        pushSw.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            TMSharedPUtil.saveTMPush(this, isChecked);
            EventBus.getDefault().post(new RefreshPushStateEvent());
        });
        onlyWiFiLoadImg.setOnCheckedChangeListener((compoundButton, isChecked) -> TMSharedPUtil.saveTMOnlyWiFiLoad(this, isChecked));
        listVideoAutoPlay.setOnCheckedChangeListener((compoundButton, isChecked) -> TMSharedPUtil.saveTMListVideoAutoPlay(this, isChecked));

        setSwitchColor(pushSw);
        setSwitchColor(onlyWiFiLoadImg);
        setSwitchColor(listVideoAutoPlay);
    }

    @Override
    public void onClick(View v) {
        // The click is reported to the tracker before base handling; only back_rl is handled here,
        // and it closes the screen.
        AutoTrackerAgent.onViewClick(v);
        super.onClick(v);
        if(v.getId() == R.id.back_rl){
            finish();
        }
    }

    @Override
    protected void initTheme() {
        super.initTheme();
    }

    /**
     * The thumb uses the theme colour when checked and light grey otherwise.
     */
    private void setSwitchColor(SwitchCompat switchCompat) {
        Drawable thumbDrawable = switchCompat.getThumbDrawable();
        DrawableCompat.setTintList(thumbDrawable, new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        }, new int[] { themeColor, 0xFFF1F1F1}));

        // The track colour is the theme colour with 0x4D added to or taken from its alpha byte. An
        // opaque colour such as 0xFF3366CC is a negative int, so it takes the add branch, which
        // wraps to 0x4C3366CC, about 30% alpha.
        int trackcolor = themeColor;
        if (trackcolor > 0x4D000000) {
            trackcolor -= 0x4D000000;
        } else {
            trackcolor += 0x4D000000;
        }

        Drawable trackDrawable = switchCompat.getTrackDrawable();
        DrawableCompat.setTintList(trackDrawable, new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        }, new int[] { trackcolor, 0x4D2F2F2F }));
    }

}
