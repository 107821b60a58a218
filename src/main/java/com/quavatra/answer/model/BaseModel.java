/*
 * Holds fields shared by the answer models: author, text, counters, flags and timestamps. It is
 * Parcelable so instances can move between Android components. writeToParcel and the protected
 * Parcel constructor must handle fields in exactly the same order and types. CREATOR rebuilds a
 * plain BaseModel.
 */
package com.quavatra.answer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.avos.avoscloud.AVUser;

/**
 *  model基类
 */
public class BaseModel implements Parcelable {
    public int version;

    public String objectId;

    public AVUser author;

    public String content;

    public int viewerCount;

    public int likeCount;

    public boolean anonymous;

    public boolean checked;

    public boolean deleted = false;

    public int replyCount;

    public long createdAt;

    public long updatedAt;

    public BaseModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order, not the declaration order, defines the parcel layout; each boolean
        // takes one byte, 1 or 0.
        dest.writeInt(this.version);
        dest.writeString(this.objectId);
        dest.writeParcelable(this.author, flags);
        dest.writeString(this.content);
        dest.writeByte(this.anonymous ? (byte) 1 : (byte) 0);
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.deleted ? (byte) 1 : (byte) 0);
        dest.writeLong(this.createdAt);
        dest.writeLong(this.updatedAt);
        dest.writeInt(this.viewerCount);
        dest.writeInt(this.likeCount);
        dest.writeInt(this.replyCount);
    }

    /**
     * Must mirror writeToParcel step for step; any non-zero byte reads back as true.
     */
    protected BaseModel(Parcel in) {
        this.version = in.readInt();
        this.objectId = in.readString();
        this.author = in.readParcelable(AVUser.class.getClassLoader());
        this.content = in.readString();
        this.anonymous = in.readByte() != 0;
        this.checked = in.readByte() != 0;
        this.deleted = in.readByte() != 0;
        this.createdAt = in.readLong();
        this.updatedAt = in.readLong();
        this.viewerCount = in.readInt();
        this.likeCount = in.readInt();
        this.replyCount = in.readInt();
    }

    /**
     * Always builds a BaseModel, so a subclass read through this CREATOR comes back without its
     * type or its own fields.
     */
    public static final Creator<BaseModel> CREATOR = new Creator<BaseModel>() {
        @Override
        public BaseModel createFromParcel(Parcel source) {
            return new BaseModel(source);
        }

        @Override
        public BaseModel[] newArray(int size) {
            return new BaseModel[size];
        }
    };
}
