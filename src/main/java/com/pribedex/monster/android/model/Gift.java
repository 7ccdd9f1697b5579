/*
 * Catalogue entry with server fields and one local flag. selected is transient, which Java
 * serialisation and Gson's default settings skip, so it starts false and only setSelected changes
 * it.
 */
package com.pribedex.monster.android.model;

/**
 * A gift of the catalogue; selected marks the one picked in the gift menu.
 */
public class Gift {

    private int id;
    private int money;
    private String picUrl;
    private String picSmallUrl;
    private transient boolean selected;

    public int getId() {
        return id;
    }

    public int getMoney() {
        return money;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getPicSmallUrl() {
        return picSmallUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
