/*
 * Shows the app name, plus the version name read from the package manager. The version is prefixed
 * with "Android " when the showAndroid extra is true, and is empty if the package lookup fails. A
 * click on domain_tv opens DialogDomain.
 */
package com.pelnelix.ventures.usercenter.view;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.utils.AndroidUtil;
import com.pelnelix.ventures.usercenter.widget.dialog.DialogDomain;

/**
 * 关于我们：应用名称与版本（extra showAndroid 为 true 时标明 Android 版），“服务器地址”打开 DialogDomain
 */
public class PcAboutActivity extends UCBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pc_about);
        setHeaderTitle("关于我们");
        ((TextView) findViewById(R.id.app_name_tv)).setText(AndroidUtil.getAppName(this));
        String version;
        try {
            // If the lookup throws, version becomes "", and the label reads only "版本 ", with or
            // without the Android prefix.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        ((TextView) findViewById(R.id.version_tv)).setText((getIntent().getBooleanExtra("showAndroid", false) ? "Android " : "") + "版本 " + version);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The base class handles the click first; this screen adds only domain_tv.
        if (v.getId() == R.id.domain_tv) {
            new DialogDomain(this).show();
        }
    }
}
