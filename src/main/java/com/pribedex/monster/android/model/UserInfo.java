/*
 * Carries a user's account data and lets Android pass it between components in a Parcel. The
 * thirteen fields are written by writeToParcel and read by the Parcel constructor in one shared
 * order: id, showId, sessionId, nickName, introduction, sex, userType, portrait, yunxinId,
 * yunxinToken, isPerfected, locked, userPassTime. That order differs from the declaration order.
 * CREATOR gives Android access to the Parcel constructor, and the remaining members only read or
 * replace single fields.
 */
package com.pribedex.monster.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable {

    private int id;
    private String showId;
    private String sessionId;
    private String nickName;
    private String portrait;
    /**
     * sex, userType, isPerfected and locked are plain ints; the class puts no range on them and
     * passes any value through unchanged.
     */
    private int sex;
    private int userType;
    private String introduction;
    private String yunxinId;
    private String yunxinToken;
    private int isPerfected;
    private int locked;
    private String userPassTime;

    /**
     * Android finds this static field by name to turn a Parcel back into a UserInfo; newArray
     * returns an array of nulls.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    public UserInfo() {}

    /**
     * Each read must match the same position in writeToParcel, since a Parcel stores values
     * without names. Here introduction comes before sex and portrait after userType, matching the
     * writer rather than the declarations.
     */
    protected UserInfo(Parcel in) {
        id = in.readInt();
        showId = in.readString();
        sessionId = in.readString();
        nickName = in.readString();
        introduction = in.readString();
        sex = in.readInt();
        userType = in.readInt();
        portrait = in.readString();
        yunxinId = in.readString();
        yunxinToken = in.readString();
        isPerfected = in.readInt();
        locked = in.readInt();
        userPassTime = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getIntroduction() {
        return introduction;
    }

    public int getIsPerfected() {
        return isPerfected;
    }

    public int getLocked() {
        return locked;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getSex() {
        return sex;
    }

    public String getShowId() {
        return showId;
    }

    public String getUserPassTime() {
        return userPassTime;
    }

    public int getUserType() {
        return userType;
    }

    public String getYunxinId() {
        return yunxinId;
    }

    public String getYunxinToken() {
        return yunxinToken;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setIsPerfected(int isPerfected) {
        this.isPerfected = isPerfected;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public void setUserPassTime(String userPassTime) {
        this.userPassTime = userPassTime;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setYunxinId(String yunxinId) {
        this.yunxinId = yunxinId;
    }

    public void setYunxinToken(String yunxinToken) {
        this.yunxinToken = yunxinToken;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * String fields may be null; Parcel's writeString and readString carry null through, so an
     * unset sessionId or yunxinToken comes back null rather than empty.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(showId);
        dest.writeString(sessionId);
        dest.writeString(nickName);
        dest.writeString(introduction);
        dest.writeInt(sex);
        dest.writeInt(userType);
        dest.writeString(portrait);
        dest.writeString(yunxinId);
        dest.writeString(yunxinToken);
        dest.writeInt(isPerfected);
        dest.writeInt(locked);
        dest.writeString(userPassTime);
    }
}
