/*
 * Base fragment that lets its host ask it to consume a back press; by default it declines.
 */
package com.pelnelix.ventures.base;

import android.support.v4.app.Fragment;

public class TMFragment extends Fragment {

    /**
     * 返回键：处理了返回 true，宿主不再处理
     */
    public boolean onBackPress() {
        return false;
    }
}
