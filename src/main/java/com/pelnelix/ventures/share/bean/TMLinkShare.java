/*
 * Link share content (title, description, URL and thumbnail) that can travel between components as
 * a Parcelable. writeToParcel writes the four strings in a fixed order, and the Parcel constructor
 * reads them back in that same order. Any new field therefore has to be added at the same position
 * in both.
 */
package com.pelnelix.ventures.share.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 链接分享：标题、描述、链接、缩略图（地址或本地路径）
 */
public class TMLinkShare implements Parcelable {

    private String title;
    private String description;
    private String url;
    private String thumb;

    /**
     * Used to build a share through setters; every field starts as null, and Parcel's writeString
     * and readString carry null values through.
     */
    public TMLinkShare() {
    }

    protected TMLinkShare(Parcel in) {
        title = in.readString();
        description = in.readString();
        url = in.readString();
        thumb = in.readString();
    }

    /**
     * Android rebuilds objects from a Parcel through this field, which must be public, static and
     * named CREATOR.
     */
    public static final Creator<TMLinkShare> CREATOR = new Creator<TMLinkShare>() {
        @Override
        public TMLinkShare createFromParcel(Parcel in) {
            return new TMLinkShare(in);
        }

        @Override
        public TMLinkShare[] newArray(int size) {
            return new TMLinkShare[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(url);
        dest.writeString(thumb);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
