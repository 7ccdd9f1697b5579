/*
 * Holds a pair of chat ids for a seller and a buyer as a Parcelable. The Parcel constructor reads
 * the two strings in the same order writeToParcel writes them.
 */
package com.pribedex.monster.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ServicerInfo implements Parcelable {

    /**
     * Declared before the fields, which is fine because it only calls the Parcel constructor when
     * the framework asks for an instance.
     */
    public static final Creator<ServicerInfo> CREATOR = new Creator<ServicerInfo>() {

        public ServicerInfo createFromParcel(Parcel in) {
            return new ServicerInfo(in);
        }

        public ServicerInfo[] newArray(int size) {
            return new ServicerInfo[size];
        }
    };

    private String selleryunxin;
    private String buyeryunxinid;

    public ServicerInfo() {
    }

    /**
     * Reads the seller id first, then the buyer id, matching writeToParcel; reversing either side
     * swaps the two ids.
     */
    protected ServicerInfo(Parcel in) {
        selleryunxin = in.readString();
        buyeryunxinid = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public String getBuyeryunxinid() {
        return buyeryunxinid;
    }

    public String getSelleryunxin() {
        return selleryunxin;
    }

    public void setBuyeryunxinid(String buyeryunxinid) {
        this.buyeryunxinid = buyeryunxinid;
    }

    public void setSelleryunxin(String selleryunxin) {
        this.selleryunxin = selleryunxin;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(selleryunxin);
        dest.writeString(buyeryunxinid);
    }
}
