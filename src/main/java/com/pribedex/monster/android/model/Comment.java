/*
 * Read-only holder; id, userId and userType are ints that default to 0 when absent, while
 * nickname, portrait, content and createTime stay null then, so a list row must allow for missing
 * text.
 */
package com.pribedex.monster.android.model;

/**
 * A comment on a topic, with its poster's name, avatar and user type.
 */
public class Comment {

    private int id;
    private int userId;
    private String nickname;
    private String portrait;
    private int userType;
    private String content;
    private String createTime;

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public int getUserType() {
        return userType;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }
}
