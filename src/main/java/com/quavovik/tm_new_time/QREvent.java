/*
 * Immutable pair of the scan's start timestamp and the decoded QR text, which QRScanActivity posts
 * on the default EventBus.
 */
package com.quavovik.tm_new_time;

/**
 * 扫码结果：timeStamp 是发起扫码时的时间戳，result 是二维码内容
 */
public class QREvent {

    private final long timeStamp;
    private final String result;

    public QREvent(long timeStamp, String result) {
        this.timeStamp = timeStamp;
        this.result = result;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getResult() {
        return result;
    }
}
