/*
 * Holds one forum section (id, names, icon, description and age range) and lets it travel through
 * Intents and Bundles as a Parcelable.
 */
package com.quavatra.forum.model;

import android.os.Parcel;
import android.os.Parcelable;

// 版块模型
public class ForumModel implements Parcelable {
    public String objectId;
    public String nameCn;
    public String nameEng;
    public String iconUrl;
    public String description;
    public int minAge;
    public int maxAge;

    public ForumModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel values carry no names, so this write order must match the reads in the Parcel
        // constructor exactly. A new field must be written and read at the same position in both.
        dest.writeString(this.objectId);
        dest.writeString(this.nameCn);
        dest.writeString(this.nameEng);
        dest.writeString(this.iconUrl);
        dest.writeString(this.description);
        dest.writeInt(this.minAge);
        dest.writeInt(this.maxAge);
    }

    protected ForumModel(Parcel in) {
        this.objectId = in.readString();
        this.nameCn = in.readString();
        this.nameEng = in.readString();
        this.iconUrl = in.readString();
        this.description = in.readString();
        this.minAge = in.readInt();
        this.maxAge = in.readInt();
    }

    public static final Parcelable.Creator<ForumModel> CREATOR = new Parcelable.Creator<ForumModel>() {
        @Override
        public ForumModel createFromParcel(Parcel source) {
            return new ForumModel(source);
        }

        @Override
        public ForumModel[] newArray(int size) {
            return new ForumModel[size];
        }
    };
}
