package com.selbero.azimov.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.pritelor.config.Strings;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.t.Picture;
import com.selbero.azimov.v.store.FriendStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A post of the private social network (or a reply, when it has a parent), with its comments,
 * hash tags and likes.
 */
public class Message2 {

    /**
     * One like of a message: who liked it.
     */
    public static class LikeEntry implements Parcelable {

        public final long userId;
        public final String name;

        public LikeEntry(long userId, String name) {
            this.userId = userId;
            this.name = name;
        }

        protected LikeEntry(Parcel in) {
            userId = in.readLong();
            name = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(userId);
            dest.writeString(name);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<LikeEntry> CREATOR = new Creator<LikeEntry>() {
            @Override
            public LikeEntry createFromParcel(Parcel in) {
                return new LikeEntry(in);
            }

            @Override
            public LikeEntry[] newArray(int size) {
                return new LikeEntry[size];
            }
        };
    }

    private final String uuid;
    private final String parentUuid;
    private final Attendee2 author;
    private final Date date;
    private final int likeCount;
    private int commentCount;
    private final Picture smallImage;
    private final Picture largeImage;
    private final String message;
    private final List<LikeEntry> likes;
    private final List<ScheduleEntry> comments;
    private final boolean anonymous;
    private final List<String> hashTags;
    private final boolean visible;
    private final String imagePath;

    /**
     * Null lists are taken as empty.
     */
    public Message2(String uuid, String parentUuid, Attendee2 author, Date date, int likeCount, int commentCount,
                    Picture smallImage, Picture largeImage, String message, List<LikeEntry> likes,
                    List<ScheduleEntry> comments, boolean anonymous, List<String> hashTags, boolean visible,
                    String imagePath) {
        this.uuid = uuid;
        this.parentUuid = parentUuid;
        this.author = author;
        this.date = date;
        this.likeCount = likeCount;
        this.commentCount = commentCount;
        this.smallImage = smallImage;
        this.largeImage = largeImage;
        this.message = message;
        this.likes = likes == null ? new ArrayList<LikeEntry>() : likes;
        this.comments = comments == null ? new ArrayList<ScheduleEntry>() : comments;
        this.anonymous = anonymous;
        this.hashTags = hashTags == null ? new ArrayList<String>() : hashTags;
        this.visible = visible;
        this.imagePath = imagePath;
    }

    public String getUuid() {
        return uuid;
    }

    public String getParentUuid() {
        return parentUuid;
    }

    /**
     * The author's attendee serial, -1 when unknown.
     */
    public long getAuthorId() {
        return author == null ? -1 : author.getSerial();
    }

    /**
     * The author's name, or the anonymous name for an anonymous post.
     */
    public String getUserName() {
        return anonymous || author == null ? Strings.streamAnonymousName() : author.getDisplayName();
    }

    /**
     * The author's picture, none for an anonymous post.
     */
    public String getUserThumbUrl() {
        return anonymous || author == null ? null : author.getPictureUrl();
    }

    public Date getDate() {
        return date;
    }

    public int getLikeCount() {
        return likeCount;
    }

    /**
     * The number of comments the post has, which may be more than the ones held here.
     */
    public int getCommentCount() {
        return commentCount;
    }

    /**
     * @return the comment at index, or null when it is not held here
     */
    public ScheduleEntry getComment(int index) {
        return index < comments.size() ? comments.get(index) : null;
    }

    /**
     * Adds a comment at the end of the held comments and counts it.
     */
    public void addComment(ScheduleEntry comment) {
        comments.add(comment);
        commentCount = Math.max(commentCount + 1, comments.size());
    }

    public Picture getSmallImage() {
        return smallImage;
    }

    public Picture getLargeImage() {
        return largeImage;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The likes, which callers may change.
     */
    public List<LikeEntry> getLikes() {
        return likes;
    }

    public List<String> getHashTags() {
        return hashTags;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * A post that is no longer visible was deleted.
     */
    public boolean isDeleteRequested() {
        return !visible;
    }

    /**
     * True for the user's own posts and posts of attendees linked as friends.
     */
    public boolean isFromFriend() {
        if (author == null) {
            return false;
        }
        return author.getSerial() == AttendeeApi.getInstance().getAttendeeId()
                || FriendStore.getInstance().isAttendeeLinked(author);
    }

    public String getImagePath() {
        return imagePath;
    }
}
