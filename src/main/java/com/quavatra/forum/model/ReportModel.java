/*
 * Bundles a report into an Android Parcel: its reason, its description, the reporting and reported
 * users and the reported post. The Parcel constructor, reached through CREATOR, reads the fields
 * in the order writeToParcel writes them.
 */
package com.quavatra.forum.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.avos.avoscloud.AVUser;

// 举报模型
public class ReportModel implements Parcelable {
    public String reason; // 举报原因
    public AVUser reporter; // 举报人
    public AVUser reportedUser; // 被举报的用户
    public PostModel reportedPost; // 被举报的帖子
    public String description; // 详细描述

    public ReportModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.reason);
        dest.writeParcelable(this.reporter, flags);
        dest.writeParcelable(this.reportedUser, flags);
        // The post nests with its own full field list, so a report parcel carries everything
        // PostModel writes.
        dest.writeParcelable(this.reportedPost, flags);
        dest.writeString(this.description);
    }

    /**
     * Strings and nested objects are read back in write order. Null strings and null nested
     * objects both return as null.
     */
    protected ReportModel(Parcel in) {
        this.reason = in.readString();
        this.reporter = in.readParcelable(AVUser.class.getClassLoader());
        this.reportedUser = in.readParcelable(AVUser.class.getClassLoader());
        this.reportedPost = in.readParcelable(PostModel.class.getClassLoader());
        this.description = in.readString();
    }

    public static final Parcelable.Creator<ReportModel> CREATOR = new Parcelable.Creator<ReportModel>() {
        @Override
        public ReportModel createFromParcel(Parcel source) {
            return new ReportModel(source);
        }

        @Override
        public ReportModel[] newArray(int size) {
            return new ReportModel[size];
        }
    };
}
