/*
 * Wraps one string, the path or address of an image to share, so it can be passed between
 * components in a Parcel. writeToParcel and the Parcel constructor must read and write the same
 * single field in the same order.
 */
package com.pelnelix.ventures.share.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片分享：图片的本地路径或地址
 */
public class TMPictureShare implements Parcelable {

    private final String content;

    public TMPictureShare(String content) {
        this.content = content;
    }

    /**
     * Rebuilds the object from a Parcel written by writeToParcel. A null content is written and
     * read back as null.
     */
    protected TMPictureShare(Parcel in) {
        content = in.readString();
    }

    /**
     * Parcelable requires this static field so the framework can rebuild instances and arrays from
     * a Parcel.
     */
    public static final Creator<TMPictureShare> CREATOR = new Creator<TMPictureShare>() {
        @Override
        public TMPictureShare createFromParcel(Parcel in) {
            return new TMPictureShare(in);
        }

        @Override
        public TMPictureShare[] newArray(int size) {
            return new TMPictureShare[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors.
        return 0;
    }

    public String getContent() {
        return content;
    }
}
