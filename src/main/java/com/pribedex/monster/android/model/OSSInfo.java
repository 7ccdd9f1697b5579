/*
 * Holds a key id, key secret and security token as a Parcelable, so all three can be passed to
 * another component together. The Parcel constructor and writeToParcel handle the three strings in
 * the same order.
 */
package com.pribedex.monster.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OSSInfo implements Parcelable {

    /**
     * Field names start with a capital letter, and anything that maps by field name, such as Gson
     * without annotations, expects JSON keys with that exact casing.
     */
    private String AccessKeyId;
    private String AccessKeySecret;
    private String SecurityToken;

    public OSSInfo() {
    }

    /**
     * Reads the id, secret and token in the order writeToParcel writes them; swapping two lines
     * would swap the stored credentials.
     */
    protected OSSInfo(Parcel in) {
        AccessKeyId = in.readString();
        AccessKeySecret = in.readString();
        SecurityToken = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<OSSInfo> CREATOR = new Creator<OSSInfo>() {

        public OSSInfo createFromParcel(Parcel in) {
            return new OSSInfo(in);
        }

        public OSSInfo[] newArray(int size) {
            return new OSSInfo[size];
        }
    };

    public String getAccessKeyId() {
        return AccessKeyId;
    }

    public String getAccessKeySecret() {
        return AccessKeySecret;
    }

    public String getSecurityToken() {
        return SecurityToken;
    }

    public void setAccessKeyId(String AccessKeyId) {
        this.AccessKeyId = AccessKeyId;
    }

    public void setAccessKeySecret(String AccessKeySecret) {
        this.AccessKeySecret = AccessKeySecret;
    }

    public void setSecurityToken(String SecurityToken) {
        this.SecurityToken = SecurityToken;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(AccessKeyId);
        dest.writeString(AccessKeySecret);
        dest.writeString(SecurityToken);
    }
}
