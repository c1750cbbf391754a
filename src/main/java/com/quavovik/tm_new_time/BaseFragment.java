/*
 * Serves as an abstract base fragment that subclasses extend with loading-animation and web
 * page-level hooks. It also stores a login flag and a QR-code timestamp for callers. Two helpers
 * return the system status bar height, one in dp and one in pixels.
 */
package com.quavovik.tm_new_time;

import android.os.Bundle;

import com.pelnelix.ventures.base.TMFragment;

public abstract class BaseFragment extends TMFragment {

    public abstract void startLoadingAnimated();

    public abstract void stopLoadingAnimated();

    public abstract void onWebPageLevelChanged(int pageLevel);

    /**
     * These values are only stored and returned here; nothing in this class reads them.
     */
    private boolean gotoLogin;
    private long qrcodeTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    public boolean isGotoLogin() {
        return gotoLogin;
    }

    public void setGotoLogin(boolean gotoLogin) {
        this.gotoLogin = gotoLogin;
    }

    public long getQrcodeTime() {
        return qrcodeTime;
    }

    public void setQrcodeTime(long qrcodeTime) {
        this.qrcodeTime = qrcodeTime;
    }

    /**
     * Returns the height in dp: the pixel size is divided by density and truncated, e.g. 72px at
     * density 3.0 gives 24.
     */
    protected int getStatusBarHeight() {
        int result = 0;
        try {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
                if (result > 0) {
                    result = (int)(result / getResources().getDisplayMetrics().density);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing resource, a lookup exception or a zero size all fall back to 20dp.
        if (result == 0) {
            result = 20;
        }
        return result;
    }

    /**
     * Returns pixels; the fallback is 20dp converted and rounded up, e.g. density 2.75 gives 55.
     */
    protected int getStatusBarHeightOld() {
        int result = 0;
        try {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result == 0) {
            result = (int) Math.ceil(20 * getResources().getDisplayMetrics().density);
        }
        return result;
    }

}
