/*
 * Carries a forum post, including its author, board and vote list, and flattens it into an Android
 * Parcel. writeToParcel writes each field in a fixed order, and the protected Parcel constructor,
 * reached through CREATOR, reads them back in that same order, so both must change together. Votes
 * are nested as a typed list rebuilt through VoteModel.CREATOR, while the author and the board go
 * in as single nested parcelables.
 */
package com.quavatra.forum.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.avos.avoscloud.AVUser;

import java.util.ArrayList;

// 帖子模型
public class PostModel implements Parcelable {
    public String title;
    public String objectId;
    public String content;
    public boolean pinned;
    public boolean essence;
    public boolean locked;
    // 帖子所属作者
    public AVUser author;
    // 帖子所属板块
    public ForumModel forum;
    // 帖子的投票
    public ArrayList<VoteModel> votes;
    // 帖子的浏览次数
    public int viewCount;
    // 帖子的回复次数
    public int replyCount;
    // 帖子的点赞数
    public int likeCount;
    public long createTime;
    public long updateTime;
    public String coverImage;
    public int type;
    public int rank;
    /**
     * status defaults to 1 and tags to an empty string for instances built with the no-argument
     * constructor. Unparcelling replaces both with the written values, so tags can come back null
     * if null was written.
     */
    public int status = 1;
    public String tags = "";
    public boolean anonymous;
    public boolean canReply;
    public boolean hasVote;
    public int delete;
    public int reportCount;
    public long lastUpdateTime;
    public long lastReplyTime;
    public String tag;
    public String version;

    public PostModel() {
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.objectId);
        dest.writeString(this.content);
        // Each boolean is one byte, 1 for true; reading treats any nonzero byte as true.
        dest.writeByte(this.pinned ? (byte) 1 : (byte) 0);
        dest.writeByte(this.essence ? (byte) 1 : (byte) 0);
        dest.writeByte(this.locked ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.author, flags);
        dest.writeParcelable(this.forum, flags);
        // A typed list needs no class loader. A null list is written as a -1 length, and
        // createTypedArrayList then returns null, so a null votes stays null across the trip.
        dest.writeTypedList(this.votes);
        dest.writeInt(this.viewCount);
        dest.writeInt(this.replyCount);
        dest.writeInt(this.likeCount);
        dest.writeLong(this.createTime);
        dest.writeLong(this.updateTime);
        dest.writeString(this.coverImage);
        dest.writeInt(this.type);
        dest.writeInt(this.rank);
        dest.writeInt(this.status);
        dest.writeString(this.tags);
        dest.writeByte(this.anonymous ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canReply ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasVote ? (byte) 1 : (byte) 0);
        dest.writeInt(this.delete);
        dest.writeInt(this.reportCount);
        dest.writeLong(this.lastUpdateTime);
        dest.writeLong(this.lastReplyTime);
        dest.writeString(this.tag);
        dest.writeString(this.version);
    }
    /**
     * Field order and types here must match writeToParcel one for one, for example the three flag
     * bytes after content and the two timestamps after likeCount. A mismatch shifts every later
     * read.
     */
    protected PostModel(Parcel in) {
        this.title = in.readString();
        this.objectId = in.readString();
        this.content = in.readString();
        this.pinned = in.readByte() != 0;
        this.essence = in.readByte() != 0;
        this.locked = in.readByte() != 0;
        this.author = in.readParcelable(AVUser.class.getClassLoader());
        this.forum = in.readParcelable(ForumModel.class.getClassLoader());
        // Each element is rebuilt by VoteModel.CREATOR, so this relies on VoteModel reading
        // exactly what it writes.
        this.votes = in.createTypedArrayList(VoteModel.CREATOR);
        this.viewCount = in.readInt();
        this.replyCount = in.readInt();
        this.likeCount = in.readInt();
        this.createTime = in.readLong();
        this.updateTime = in.readLong();
        this.coverImage = in.readString();
        this.type = in.readInt();
        this.rank = in.readInt();
        this.status = in.readInt();
        this.tags = in.readString();
        this.anonymous = in.readByte() != 0;
        this.canReply = in.readByte() != 0;
        this.hasVote = in.readByte() != 0;
        this.delete = in.readInt();
        this.reportCount = in.readInt();
        this.lastUpdateTime = in.readLong();
        this.lastReplyTime = in.readLong();
        this.tag = in.readString();
        this.version = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PostModel> CREATOR = new Creator<PostModel>() {
        @Override
        public PostModel createFromParcel(Parcel source) {
            return new PostModel(source);
        }

        @Override
        public PostModel[] newArray(int size) {
            return new PostModel[size];
        }
    };
}
