/*
 * Describes one image to preview, by local path and/or URL together with its pixel width and
 * height, and makes it Parcelable. Both constructors and writeToParcel work on the same four
 * fields in a fixed order.
 */
package com.pribedex.monster.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PreviewImg implements Parcelable {

    private String localPath;
    private String URL;
    /**
     * Width and height are primitive ints, so an image whose size was never set reports 0 by 0.
     */
    private int width;
    private int height;

    public PreviewImg() {
    }

    /**
     * Reads two strings and then two ints, matching writeToParcel; the order of width and height
     * must match too, or the two dimensions are swapped.
     */
    protected PreviewImg(Parcel in) {
        localPath = in.readString();
        URL = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<PreviewImg> CREATOR = new Creator<PreviewImg>() {
        public PreviewImg createFromParcel(Parcel in) {
            return new PreviewImg(in);
        }

        public PreviewImg[] newArray(int size) {
            return new PreviewImg[size];
        }
    };

    public int getHeight() {
        return height;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getURL() {
        return URL;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localPath);
        dest.writeString(URL);
        dest.writeInt(width);
        dest.writeInt(height);
    }
}
