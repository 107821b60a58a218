/*
 * Holds one vote entry and flattens it into an Android Parcel; PostModel nests a list of these and
 * rebuilds them through CREATOR. writeToParcel and the Parcel constructor must keep the same five
 * fields in the same order.
 */
package com.quavatra.forum.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VoteModel implements Parcelable {
    public String objectId;
    public int voteType;
    public String targetId;
    public String content;
    public int value;

    public VoteModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.objectId);
        dest.writeInt(this.voteType);
        dest.writeString(this.targetId);
        dest.writeString(this.content);
        dest.writeInt(this.value);
    }

    /**
     * Reads string, int, string, string, int, mirroring the write order; swapping two fields of
     * different types would break every later read.
     */
    protected VoteModel(Parcel in) {
        this.objectId = in.readString();
        this.voteType = in.readInt();
        this.targetId = in.readString();
        this.content = in.readString();
        this.value = in.readInt();
    }

    public static final Parcelable.Creator<VoteModel> CREATOR = new Parcelable.Creator<VoteModel>() {
        @Override
        public VoteModel createFromParcel(Parcel source) {
            return new VoteModel(source);
        }

        @Override
        public VoteModel[] newArray(int size) {
            return new VoteModel[size];
        }
    };
}
