/*
 * Holds one image's path, time added, name, MIME type and content Uri, and moves them between
 * Android components as a Parcelable.
 */
package com.quavatra.bill.imageselector.entry;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class Image implements Parcelable {

    private String path;//图片地址
    private long dateAdded;//图片被添加的时间
    private Uri uri;//图片Uri
    private String name;
    private String mimeType;

    public Image(String path, long dateAdded, String name, String mimeType, Uri uri) {
        this.path = path;
        this.dateAdded = dateAdded;
        this.name = name;
        this.mimeType = mimeType;
        this.uri = uri;
    }

    public String getPath() {
        return this.path;
    }

    public long getDateAdded() {
        return this.dateAdded;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * This is an exact, case-sensitive match, so a null or differently cased MIME type counts as
     * not GIF.
     */
    public boolean isGif() {
        return "image/gif".equals(mimeType);
    }

    /**
     * The field order here must match the reading constructor exactly, because a Parcel is read
     * back by position and not by name.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeLong(this.dateAdded);
        dest.writeString(this.name);
        dest.writeString(this.mimeType);
        dest.writeParcelable(this.uri, flags);
    }

    /**
     * Reads fields in the same order writeToParcel wrote them; the Uri needs its class loader to
     * be rebuilt.
     */
    protected Image(Parcel in) {
        this.path = in.readString();
        this.dateAdded = in.readLong();
        this.name = in.readString();
        this.mimeType = in.readString();
        this.uri = in.readParcelable(Uri.class.getClassLoader());
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
