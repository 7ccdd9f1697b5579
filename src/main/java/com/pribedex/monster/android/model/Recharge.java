/*
 * Represents one top-up amount option with an id, its amount text and a selected flag, and makes
 * it Parcelable. The selected flag only tracks local choice state and travels through the Parcel
 * as a single byte.
 */
package com.pribedex.monster.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Recharge implements Parcelable {

    private int id;

    /**
     * Filled by Gson from the JSON key topUpMoney; the amount is kept as text.
     */
    @SerializedName("topUpMoney")
    private String money;

    /**
     * Starts false for every new option.
     */
    private boolean selected = false;

    public Recharge() {
    }

    protected Recharge(Parcel in) {
        id = in.readInt();
        money = in.readString();
        // Any nonzero byte reads back as true; writeToParcel writes 1 for true and 0 for false.
        selected = in.readByte() != 0;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(money);
        // Written as a byte, since the read side decodes it with readByte; both sides must use the
        // same width.
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public static final Creator<Recharge> CREATOR = new Creator<Recharge>() {
        public Recharge createFromParcel(Parcel in) {
            return new Recharge(in);
        }

        public Recharge[] newArray(int size) {
            return new Recharge[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getMoney() {
        return money;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
