/*
 * Holds a money total, three alipay text fields and a list of tip strings, and moves them through
 * a Parcel. writeToParcel writes a float, three strings and a string array, and the Parcel
 * constructor reads them back in that order. CREATOR lets Android call that constructor.
 */
package com.pribedex.monster.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserMoney implements Parcelable {

    private float allMoney;

    private String alipayId;

    private String alipayNick;

    private String alipayBody;

    /**
     * tips may be null. writeStringArray records a null array and createStringArray returns null
     * for it, so callers of getTips must allow for that.
     */
    private String[] tips;

    public static final Creator<UserMoney> CREATOR = new Creator<UserMoney>() {
        @Override
        public UserMoney createFromParcel(Parcel in) {
            return new UserMoney(in);
        }

        @Override
        public UserMoney[] newArray(int size) {
            return new UserMoney[size];
        }
    };

    public UserMoney() {}

    /**
     * The read order must mirror writeToParcel: the float first, then alipayId, alipayNick and
     * alipayBody, then the array.
     */
    protected UserMoney(Parcel in) {
        allMoney = in.readFloat();
        alipayId = in.readString();
        alipayNick = in.readString();
        alipayBody = in.readString();
        tips = in.createStringArray();
    }

    public String getAlipayBody() {
        return alipayBody;
    }

    public String getAlipayId() {
        return alipayId;
    }

    public String getAlipayNick() {
        return alipayNick;
    }

    public float getAllMoney() {
        return allMoney;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to its elements show up in this
     * object.
     */
    public String[] getTips() {
        return tips;
    }

    public void setAlipayBody(String alipayBody) {
        this.alipayBody = alipayBody;
    }

    public void setAlipayId(String alipayId) {
        this.alipayId = alipayId;
    }

    public void setAlipayNick(String alipayNick) {
        this.alipayNick = alipayNick;
    }

    public void setAllMoney(float allMoney) {
        this.allMoney = allMoney;
    }

    public void setTips(String[] tips) {
        this.tips = tips;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(allMoney);
        dest.writeString(alipayId);
        dest.writeString(alipayNick);
        dest.writeString(alipayBody);
        dest.writeStringArray(tips);
    }
}
