/*
 * Read-only holder of one gift record, where money is an int amount and picSmallUrl the gift's
 * small picture. The getter is getNickName here, where Comment uses getNickname. Ints default to 0
 * and strings to null when the answer omits them.
 */
package com.pribedex.monster.android.model;

/**
 * A gift sent to a topic or a user, with its sender and message.
 */
public class EnjoyInfo {

    private int id;
    private int userId;
    private String nickName;
    private String portrait;
    private int userType;
    private String picSmallUrl;
    private int money;
    private String content;
    private String createTime;

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPortrait() {
        return portrait;
    }

    public int getUserType() {
        return userType;
    }

    public String getPicSmallUrl() {
        return picSmallUrl;
    }

    public int getMoney() {
        return money;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }
}
