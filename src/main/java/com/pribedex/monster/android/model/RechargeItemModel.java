/*
 * Wraps the list of Recharge options from a response and makes it Parcelable. Gson fills the list
 * from the JSON key "list", and the parcel code writes and rebuilds each element through the
 * Parcelable code of Recharge.
 */
package com.pribedex.monster.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RechargeItemModel implements Parcelable {

    /**
     * Mapped from the JSON key "list"; stays null if the key is absent, since the field has no
     * initializer.
     */
    @SerializedName("list")
    private ArrayList<Recharge> recharges;

    public RechargeItemModel() {
    }

    protected RechargeItemModel(Parcel in) {
        // Uses Recharge.CREATOR to rebuild each element, so this must stay paired with
        // writeTypedList in writeToParcel.
        recharges = in.createTypedArrayList(Recharge.CREATOR);
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<RechargeItemModel> CREATOR = new Creator<RechargeItemModel>() {
        public RechargeItemModel createFromParcel(Parcel in) {
            return new RechargeItemModel(in);
        }

        public RechargeItemModel[] newArray(int size) {
            return new RechargeItemModel[size];
        }
    };

    public ArrayList<Recharge> getRecharges() {
        return recharges;
    }

    public void setRecharges(ArrayList<Recharge> recharges) {
        this.recharges = recharges;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Writes each Recharge through its own writeToParcel, so the whole list, selected flags
        // included, survives a round trip.
        dest.writeTypedList(recharges);
    }
}
