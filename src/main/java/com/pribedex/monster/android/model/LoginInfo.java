/*
 * Holds the account data returned at login as a Parcelable, so it can be passed between Android
 * components. Every field, including flags, counts and amounts, is kept as a String, so callers
 * parse values themselves. The Parcel constructor and writeToParcel must list the fields in the
 * same order, because a Parcel stores values by position, not by name. Only the nickname and
 * presentation getters transform their value; every other getter returns the stored field as is.
 */
package com.pribedex.monster.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pribedex.monster.android.util.StringUtils;

import java.util.ArrayList;

public class LoginInfo implements Parcelable {

    private String loginType;
    private String id;
    private String session;
    private String portraitVo;
    private String nickName;
    private String showId;
    private String isNotrouble;
    private String isPerfect;
    private String city;
    private String beDislike;
    private String beLikes;
    private String coverVo;
    private String email;
    private String facebookId;
    private String isVideoAudit;
    private String money;
    /**
     * The only non-String field; it goes through the Parcel with the string-list calls instead of
     * writeString.
     */
    private ArrayList<String> photos;
    private String presentation;
    private String pushToken;
    private String sex;
    private String twitterId;
    private String userAge;
    private String userPrice;
    private String thawTime;

    public LoginInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side without the other shifts every later value into the wrong field, for
     * example the photo list being read as presentation.
     */
    protected LoginInfo(Parcel in) {
        loginType = in.readString();
        id = in.readString();
        session = in.readString();
        portraitVo = in.readString();
        nickName = in.readString();
        showId = in.readString();
        isNotrouble = in.readString();
        isPerfect = in.readString();
        city = in.readString();
        beDislike = in.readString();
        beLikes = in.readString();
        coverVo = in.readString();
        email = in.readString();
        facebookId = in.readString();
        isVideoAudit = in.readString();
        money = in.readString();
        // createStringArrayList restores null when writeStringList wrote null, so a LoginInfo
        // without photos comes back with null, not an empty list.
        photos = in.createStringArrayList();
        presentation = in.readString();
        pushToken = in.readString();
        sex = in.readString();
        twitterId = in.readString();
        userAge = in.readString();
        userPrice = in.readString();
        thawTime = in.readString();
    }

    public String getBeDislike() {
        return beDislike;
    }

    public String getBeLikes() {
        return beLikes;
    }

    public String getCity() {
        return city;
    }

    public String getCoverVo() {
        return coverVo;
    }

    public String getEmail() {
        return email;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getId() {
        return id;
    }

    public String getIsNotrouble() {
        return isNotrouble;
    }

    public String getIsPerfect() {
        return isPerfect;
    }

    public String getIsVideoAudit() {
        return isVideoAudit;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getMoney() {
        return money;
    }

    /**
     * Trims the stored nickname and returns whatever StringUtils.normalize gives for that text.
     * The setter stores the raw value, so the nickname must be set before this is called, since
     * trim is applied to the field directly.
     */
    public String getNickName() {
        return StringUtils.normalize(nickName.trim());
    }

    public ArrayList<String> getPhotos() {
        return photos;
    }

    public String getPortraitVo() {
        return portraitVo;
    }

    /**
     * Same as getNickName: the raw presentation is trimmed and then passed to
     * StringUtils.normalize, so the field must be non-null when read.
     */
    public String getPresentation() {
        return StringUtils.normalize(presentation.trim());
    }

    public String getPushToken() {
        return pushToken;
    }

    public String getSession() {
        return session;
    }

    public String getSex() {
        return sex;
    }

    public String getShowId() {
        return showId;
    }

    public String getThawTime() {
        return thawTime;
    }

    public String getTwitterId() {
        return twitterId;
    }

    public String getUserAge() {
        return userAge;
    }

    public String getUserPrice() {
        return userPrice;
    }

    public void setBeDislike(String beDislike) {
        this.beDislike = beDislike;
    }

    public void setBeLikes(String beLikes) {
        this.beLikes = beLikes;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCoverVo(String coverVo) {
        this.coverVo = coverVo;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsNotrouble(String isNotrouble) {
        this.isNotrouble = isNotrouble;
    }

    public void setIsPerfect(String isPerfect) {
        this.isPerfect = isPerfect;
    }

    public void setIsVideoAudit(String isVideoAudit) {
        this.isVideoAudit = isVideoAudit;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPhotos(ArrayList<String> photos) {
        this.photos = photos;
    }

    public void setPortraitVo(String portraitVo) {
        this.portraitVo = portraitVo;
    }

    public void setPresentation(String presentation) {
        this.presentation = presentation;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public void setThawTime(String thawTime) {
        this.thawTime = thawTime;
    }

    public void setTwitterId(String twitterId) {
        this.twitterId = twitterId;
    }

    public void setUserAge(String userAge) {
        this.userAge = userAge;
    }

    public void setUserPrice(String userPrice) {
        this.userPrice = userPrice;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors, which fits since only strings and a
        // string list are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(loginType);
        dest.writeString(id);
        dest.writeString(session);
        dest.writeString(portraitVo);
        // Writes the raw nickName, not the normalized getter value, so a parcel round trip stores
        // the original text and getNickName gives the same result on both sides.
        dest.writeString(nickName);
        dest.writeString(showId);
        dest.writeString(isNotrouble);
        dest.writeString(isPerfect);
        dest.writeString(city);
        dest.writeString(beDislike);
        dest.writeString(beLikes);
        dest.writeString(coverVo);
        dest.writeString(email);
        dest.writeString(facebookId);
        dest.writeString(isVideoAudit);
        dest.writeString(money);
        // Pairs with createStringArrayList in the constructor, and writes a null list as null
        // rather than as an empty one.
        dest.writeStringList(photos);
        dest.writeString(presentation);
        dest.writeString(pushToken);
        dest.writeString(sex);
        dest.writeString(twitterId);
        dest.writeString(userAge);
        dest.writeString(userPrice);
        dest.writeString(thawTime);
    }

    /**
     * The Android framework finds this static CREATOR by reflection to rebuild LoginInfo objects
     * and arrays from a Parcel, so it must remain public, static and named CREATOR.
     */
    public static final Creator<LoginInfo> CREATOR = new Creator<LoginInfo>() {
        @Override
        public LoginInfo createFromParcel(Parcel in) {
            return new LoginInfo(in);
        }

        @Override
        public LoginInfo[] newArray(int size) {
            return new LoginInfo[size];
        }
    };

}
