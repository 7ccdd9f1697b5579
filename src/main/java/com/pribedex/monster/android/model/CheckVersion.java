/*
 * Read-only version data; when the answer omits forced it stays 0, and url and description stay
 * null.
 */
package com.pribedex.monster.android.model;

/**
 * The newest app version the server offers: forced is 1 when the update can't be put off.
 */
public class CheckVersion {

    private String description;
    private String url;
    private int forced;

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public int getForced() {
        return forced;
    }
}
