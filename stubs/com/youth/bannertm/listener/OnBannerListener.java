// Stand-in for the Banner library's com.youth.bannertm.listener.OnBannerListener (not served on
// Maven Central): told the index of the tapped image.
package com.youth.bannertm.listener;

public interface OnBannerListener {

    void onBannerClick(int index);
}
