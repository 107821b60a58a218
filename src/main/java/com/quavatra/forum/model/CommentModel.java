/*
 * Holds one comment's data and lets Android pass it between components as a Parcel. writeToParcel
 * flattens every field, and the protected Parcel constructor, reached through CREATOR, reads them
 * back. The two must keep the same fields in the same order and with the same types, or every
 * later field is misread. The author, the replied-to user and the parent post travel as nested
 * parcelables.
 */
package com.quavatra.forum.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.avos.avoscloud.AVUser;

import java.util.Date;

// 评论模型
public class CommentModel implements Parcelable {
    public String content;
    public String objectId;
    public boolean anonymous;
    public AVUser author;
    public AVUser replyTo;
    public PostModel post;
    public Date createdAt;
    public String quoteText;
    public String quoteId;
    public int upvoteCount;
    public int downvoteCount;
    public int replyCount;
    public int floor;
    public long timestamp;
    /**
     * New comments start with status 1; a parcelled copy takes whatever status was written.
     */
    public int status = 1;
    public String replyModel;
    public String replyId;

    public CommentModel() {}

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
        dest.writeString(this.objectId);
        // A boolean goes out as one byte, and any nonzero byte reads back as true.
        dest.writeByte(this.anonymous ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.author, flags);
        dest.writeParcelable(this.replyTo, flags);
        dest.writeParcelable(this.post, flags);
        // Dates travel as epoch milliseconds with -1 standing for null, so a null createdAt comes
        // back null.
        dest.writeLong(this.createdAt != null ? this.createdAt.getTime() : -1);
        dest.writeString(this.quoteText);
        dest.writeString(this.quoteId);
        dest.writeInt(this.upvoteCount);
        dest.writeInt(this.downvoteCount);
        dest.writeInt(this.replyCount);
        dest.writeInt(this.floor);
        dest.writeLong(this.timestamp);
        dest.writeInt(this.status);
        dest.writeString(this.replyModel);
        dest.writeString(this.replyId);
    }

    /**
     * Read order mirrors writeToParcel exactly; a new field must be added at the same position in
     * both methods.
     */
    protected CommentModel(Parcel in) {
        this.content = in.readString();
        this.objectId = in.readString();
        this.anonymous = in.readByte() != 0;
        // Each nested parcelable is rebuilt with the class loader of its own type.
        this.author = in.readParcelable(AVUser.class.getClassLoader());
        this.replyTo = in.readParcelable(AVUser.class.getClassLoader());
        this.post = in.readParcelable(PostModel.class.getClassLoader());
        long tmpCreatedAt = in.readLong();
        this.createdAt = tmpCreatedAt == -1 ? null : new Date(tmpCreatedAt);
        this.quoteText = in.readString();
        this.quoteId = in.readString();
        this.upvoteCount = in.readInt();
        this.downvoteCount = in.readInt();
        this.replyCount = in.readInt();
        this.floor = in.readInt();
        this.timestamp = in.readLong();
        this.status = in.readInt();
        this.replyModel = in.readString();
        this.replyId = in.readString();
    }

    public static final Parcelable.Creator<CommentModel> CREATOR = new Parcelable.Creator<CommentModel>() {
        @Override
        public CommentModel createFromParcel(Parcel source) {
            return new CommentModel(source);
        }

        @Override
        public CommentModel[] newArray(int size) {
            return new CommentModel[size];
        }
    };
}
