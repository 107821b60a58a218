/*
 * Holds one search-history entry and flattens it into an Android Parcel: the keyword with its
 * hint, category, user, source, package name and version. writeToParcel and the Parcel
 * constructor, reached through CREATOR, must move the same fields in the same order.
 */
package com.quavatra.forum.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.avos.avoscloud.AVUser;

// 搜索历史模型
public class SearchKeyWordModel implements Parcelable {
    public String keyWord; // 搜索关键词
    public String hint; // 搜索提示
    public String category; // 搜索类目
    public AVUser user; // 用户
    public String source; // 来源
    public String packageName;
    public String version;

    public SearchKeyWordModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.keyWord);
        dest.writeString(this.hint);
        dest.writeString(this.category);
        // The user is the only nested object, written between category and source; reading uses
        // AVUser's class loader at the same position.
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.source);
        dest.writeString(this.packageName);
        dest.writeString(this.version);
    }

    /**
     * Any null string written comes back null, since readString returns null for a null written by
     * writeString.
     */
    protected SearchKeyWordModel(Parcel in) {
        this.keyWord = in.readString();
        this.hint = in.readString();
        this.category = in.readString();
        this.user = in.readParcelable(AVUser.class.getClassLoader());
        this.source = in.readString();
        this.packageName = in.readString();
        this.version = in.readString();
    }

    public static final Parcelable.Creator<SearchKeyWordModel> CREATOR = new Parcelable.Creator<SearchKeyWordModel>() {
        @Override
        public SearchKeyWordModel createFromParcel(Parcel source) {
            return new SearchKeyWordModel(source);
        }

        @Override
        public SearchKeyWordModel[] newArray(int size) {
            return new SearchKeyWordModel[size];
        }
    };
}
