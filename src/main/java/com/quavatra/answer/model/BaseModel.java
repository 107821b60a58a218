package com.quavatra.answer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.avos.avoscloud.AVUser;

/**
 *  model基类
 */
public class BaseModel implements Parcelable {
    public int type;

    public String title;

    public AVUser author;

    public String imageUrl;

    public int likeCount;

    public int commentCount;

    public boolean flagged;

    public boolean published;

    public boolean deleted = false;

    public int shareCount;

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
        dest.writeInt(this.type);
        dest.writeString(this.title);
        dest.writeParcelable(this.author, flags);
        dest.writeString(this.imageUrl);
        dest.writeByte(this.flagged ? (byte) 1 : (byte) 0);
        dest.writeByte(this.published ? (byte) 1 : (byte) 0);
        dest.writeByte(this.deleted ? (byte) 1 : (byte) 0);
        dest.writeLong(this.createdAt);
        dest.writeLong(this.updatedAt);
        dest.writeInt(this.likeCount);
        dest.writeInt(this.commentCount);
        dest.writeInt(this.shareCount);
    }

    protected BaseModel(Parcel in) {
        this.type = in.readInt();
        this.title = in.readString();
        this.author = in.readParcelable(AVUser.class.getClassLoader());
        this.imageUrl = in.readString();
        this.flagged = in.readByte() != 0;
        this.published = in.readByte() != 0;
        this.deleted = in.readByte() != 0;
        this.createdAt = in.readLong();
        this.updatedAt = in.readLong();
        this.likeCount = in.readInt();
        this.commentCount = in.readInt();
        this.shareCount = in.readInt();
    }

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
