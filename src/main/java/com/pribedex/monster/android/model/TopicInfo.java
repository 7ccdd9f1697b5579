/*
 * Holds one post as decoded from JSON by Gson and lets Android pass it between components in a
 * Parcel. Gson fills the fields by name, except topicID, which comes from the "postId" key.
 * writeToParcel and the Parcel constructor are a matched pair: one writes the seventeen fields in
 * a fixed order and the other reads them back in that same order, and CREATOR is how the platform
 * reaches the constructor. The getters and setters only read and replace single fields.
 */
package com.pribedex.monster.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TopicInfo implements Parcelable {

    /**
     * Without this annotation Gson would look for a "topicID" key; with it, the JSON "postId"
     * value lands here while the Java name stays topicID.
     */
    @SerializedName("postId")
    private int topicID;
    /**
     * Starts at -1 rather than 0, so an object made with the no-argument constructor reports -1
     * until a setter, Gson or a Parcel supplies a value.
     */
    private int reviewStatus = -1;
    private String content;
    private String createTime;
    private String updateTime;
    private int commentCount;
    private int enjoyCount;
    private int likesCount;
    private int id;
    private int isLiked;
    private String imageUrls;
    private String nickName;
    private int userType;
    private int userId;
    private String portrait;
    private String videoScreenshotUrl;
    private String videoUrl;

    /**
     * Android looks up this static field by the name CREATOR to rebuild TopicInfo objects from a
     * Parcel; newArray only allocates an array of nulls of the given size.
     */
    public static final Creator<TopicInfo> CREATOR = new Creator<TopicInfo>() {
        @Override
        public TopicInfo createFromParcel(Parcel in) {
            return new TopicInfo(in);
        }

        @Override
        public TopicInfo[] newArray(int size) {
            return new TopicInfo[size];
        }
    };

    public TopicInfo() {}

    /**
     * Parcel data carries no field names, so these reads must follow writeToParcel exactly: three
     * strings, six ints, a string, an int, two strings, two ints, two strings. Adding, removing or
     * moving a field in only one of the two methods shifts every later value into the wrong field.
     */
    protected TopicInfo(Parcel in) {
        content = in.readString();
        createTime = in.readString();
        updateTime = in.readString();
        commentCount = in.readInt();
        enjoyCount = in.readInt();
        likesCount = in.readInt();
        id = in.readInt();
        // topicID is read between id and isLiked, not where it is declared, because that is its
        // slot in writeToParcel.
        topicID = in.readInt();
        isLiked = in.readInt();
        imageUrls = in.readString();
        // A Parcel always supplies reviewStatus, so the -1 default never survives this path.
        reviewStatus = in.readInt();
        nickName = in.readString();
        portrait = in.readString();
        userType = in.readInt();
        userId = in.readInt();
        videoScreenshotUrl = in.readString();
        videoUrl = in.readString();
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getEnjoyCount() {
        return enjoyCount;
    }

    public int getId() {
        return id;
    }

    public String getImageUrls() {
        return imageUrls;
    }

    public int getIsLiked() {
        return isLiked;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPortrait() {
        return portrait;
    }

    public int getReviewStatus() {
        return reviewStatus;
    }

    public int getTopicID() {
        return topicID;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public int getUserId() {
        return userId;
    }

    public int getUserType() {
        return userType;
    }

    public String getVideoScreenshotUrl() {
        return videoScreenshotUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setEnjoyCount(int enjoyCount) {
        this.enjoyCount = enjoyCount;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageUrls(String imageUrls) {
        this.imageUrls = imageUrls;
    }

    public void setIsLiked(int isLiked) {
        this.isLiked = isLiked;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public void setReviewStatus(int reviewStatus) {
        this.reviewStatus = reviewStatus;
    }

    public void setTopicID(int topicID) {
        this.topicID = topicID;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setVideoScreenshotUrl(String videoScreenshotUrl) {
        this.videoScreenshotUrl = videoScreenshotUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is not used; the write order here is the contract that the Parcel constructor reads
     * back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(createTime);
        dest.writeString(updateTime);
        dest.writeInt(commentCount);
        dest.writeInt(enjoyCount);
        dest.writeInt(likesCount);
        dest.writeInt(id);
        dest.writeInt(topicID);
        dest.writeInt(isLiked);
        dest.writeString(imageUrls);
        dest.writeInt(reviewStatus);
        dest.writeString(nickName);
        dest.writeString(portrait);
        dest.writeInt(userType);
        dest.writeInt(userId);
        dest.writeString(videoScreenshotUrl);
        dest.writeString(videoUrl);
    }
}
