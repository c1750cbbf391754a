/*
 * Carries the text to share through a Parcel. Its single field is written in writeToParcel and
 * read back in the same order by the Parcel constructor.
 */
package com.pelnelix.ventures.share.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 文字分享：分享的文字
 */
public class TMTextShare implements Parcelable {

    private final String content;

    public TMTextShare(String content) {
        this.content = content;
    }

    /**
     * Reads back the one string that writeToParcel wrote. A null content comes back as null.
     */
    protected TMTextShare(Parcel in) {
        content = in.readString();
    }

    /**
     * Parcelable requires this static creator to rebuild instances from a Parcel.
     */
    public static final Creator<TMTextShare> CREATOR = new Creator<TMTextShare>() {
        @Override
        public TMTextShare createFromParcel(Parcel in) {
            return new TMTextShare(in);
        }

        @Override
        public TMTextShare[] newArray(int size) {
            return new TMTextShare[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getContent() {
        return content;
    }
}
