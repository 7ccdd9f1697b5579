/*
 * Holds the signed-in user profile, with id, show id, session, nickname, introduction, type flags,
 * portrait and chat id and token, as a Parcelable. Numeric values, such as sex, userType,
 * isPerfected and locked, are ints here, not strings. The Parcel constructor and writeToParcel
 * must keep the same field order, since reading is positional.
 */
package com.pribedex.monster.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Profile implements Parcelable {

    private int id;
    private String showId;
    private String sessionId;
    private String nickName;
    private String introduction;
    private int sex;
    /**
     * The explicit 0 only applies to objects built with the no-arg constructor; the Parcel
     * constructor always overwrites it with the value from the parcel.
     */
    private int userType = 0;
    private String portrait;
    private String yunxinId;
    private String yunxinToken;
    private int isPerfected;
    /**
     * Like userType, starts at 0 for a new Profile and is replaced by the parceled value when
     * rebuilt from a Parcel.
     */
    private int locked = 0;
    private String userPassTime;

    public Profile() {
    }

    /**
     * Reads ints and strings in the exact order writeToParcel uses. Adding a field means inserting
     * it at the same position in both methods.
     */
    protected Profile(Parcel in) {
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the thirteen fields in the sequence the Parcel constructor reads them.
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

    /**
     * Required by the Parcelable contract so the framework can rebuild Profile objects and arrays.
     */
    public static final Creator<Profile> CREATOR = new Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel in) {
            return new Profile(in);
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };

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
}
