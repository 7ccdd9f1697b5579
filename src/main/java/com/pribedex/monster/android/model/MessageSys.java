/*
 * Models one entry in a system-message list and makes it Parcelable. Gson annotations map the JSON
 * keys formNickName and msgContent onto the title and content fields, so parsed JSON and Java
 * names differ for those two. The Parcel constructor and writeToParcel share a fixed order of
 * seven strings and ints. Counts and ids are primitive ints, so they default to 0 when JSON omits
 * them.
 */
package com.pribedex.monster.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MessageSys implements Parcelable {

    private String createTime;
    /**
     * Gson fills this field from the JSON key formNickName. Gson builds the object through the
     * no-arg constructor, so when the key is absent the initializer leaves the title as an empty
     * string instead of null.
     */
    @SerializedName("formNickName")
    private String title = "";
    /**
     * Filled from the JSON key msgContent; unlike title it has no initializer, so a missing key
     * leaves it null.
     */
    @SerializedName("msgContent")
    private String content;
    private String fromPortrait;
    private int unreadCount;
    private String fromShowId;
    private int iconID;
    private int postId;
    private int type;
    private String targetYunxinId;

    public MessageSys() {
    }

    /**
     * Restores fields in writeToParcel order. The parcel value replaces the empty-string default
     * of title, so a title written as null comes back null.
     */
    protected MessageSys(Parcel in) {
        createTime = in.readString();
        title = in.readString();
        content = in.readString();
        fromPortrait = in.readString();
        unreadCount = in.readInt();
        fromShowId = in.readString();
        iconID = in.readInt();
        postId = in.readInt();
        type = in.readInt();
        targetYunxinId = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Used by the framework to rebuild MessageSys objects and arrays from a Parcel.
     */
    public static final Creator<MessageSys> CREATOR = new Creator<MessageSys>() {
        public MessageSys createFromParcel(Parcel in) {
            return new MessageSys(in);
        }

        public MessageSys[] newArray(int size) {
            return new MessageSys[size];
        }
    };

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getFromPortrait() {
        return fromPortrait;
    }

    public String getFromShowId() {
        return fromShowId;
    }

    public int getIconID() {
        return iconID;
    }

    public int getPostId() {
        return postId;
    }

    public String getTargetYunxinId() {
        return targetYunxinId;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFromPortrait(String fromPortrait) {
        this.fromPortrait = fromPortrait;
    }

    public void setFromShowId(String fromShowId) {
        this.fromShowId = fromShowId;
    }

    public void setIconID(int iconID) {
        this.iconID = iconID;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public void setTargetYunxinId(String targetYunxinId) {
        this.targetYunxinId = targetYunxinId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * Writes strings and ints in the order the Parcel constructor reads them; keep both lists in
     * step when adding a field.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(createTime);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(fromPortrait);
        dest.writeInt(unreadCount);
        dest.writeString(fromShowId);
        dest.writeInt(iconID);
        dest.writeInt(postId);
        dest.writeInt(type);
        dest.writeString(targetYunxinId);
    }
}
