/*
 * Turns the asynchronous AMap location client into one blocking call. getLocation starts a
 * one-shot request with address lookup. It then blocks the calling thread on a latch until the
 * listener fires or ten seconds pass. Finally it stops and destroys the client and returns the
 * filled TMLocationInfo. A timeout or an interrupt sets a failure code instead of a location.
 */
package com.pelnelix.ventures.bean.utils;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pelnelix.ventures.bean.TMLocationInfo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 高德单次定位；在后台线程调用，等定位回调（最多 TIMEOUT_SECONDS 秒）
 */
public class TMLocationUtils {

    private static final int TIMEOUT_SECONDS = 10;

    public static TMLocationInfo getLocation(Context context) {
        final TMLocationInfo info = new TMLocationInfo();
        // Counted down once by the listener; if await returns false, no answer came in time.
        final CountDownLatch answered = new CountDownLatch(1);
        AMapLocationClient client = new AMapLocationClient(context.getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setOnceLocation(true);
        option.setNeedAddress(true);
        client.setLocationOption(option);
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // A null callback is recorded as an unknown error rather than left at error code
                // 0.
                if (location == null) {
                    info.setErrorCode(AMapLocation.ERROR_CODE_UNKNOWN);
                } else if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    info.setLocation(location);
                    info.getAddressComponent().set(location.getProvince(), location.getCity(), location.getDistrict());
                } else {
                    info.setErrorCode(location.getErrorCode());
                }
                // Counted down on every outcome, so the waiting thread is released after a failure
                // as well as after a success.
                answered.countDown();
            }
        });
        client.startLocation();
        try {
            // After TIMEOUT_SECONDS (10) with no callback, the result is marked as a location
            // failure.
            if (!answered.await(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                info.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up can still see the interruption.
            Thread.currentThread().interrupt();
            info.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
        }
        // The client is stopped and destroyed on every path, timeout included, before the result
        // is returned.
        client.stopLocation();
        client.onDestroy();
        return info;
    }
}
