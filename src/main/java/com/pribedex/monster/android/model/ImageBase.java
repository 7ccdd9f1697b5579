/*
 * Mutable image record filled through setters; URL stays null until it is set, and width and
 * height can be set but have no getter in this class.
 */
package com.pribedex.monster.android.model;

/**
 * An image picked on the device and, once uploaded, its URL.
 */
public class ImageBase {

    private String localPath;
    private String URL;
    private int width;
    private int height;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
