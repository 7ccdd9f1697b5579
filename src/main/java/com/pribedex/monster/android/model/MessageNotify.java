/*
 * Plain holder for the sender nickname, sender show id, text and type of a message notice, filled
 * through setters and read through getters.
 */
package com.pribedex.monster.android.model;

public class MessageNotify {

    private String formNickName;
    private String fromShowId;
    private String msgContent;
    /**
     * A boxed Integer, so it stays null until set, and unboxing it into an int while null would
     * throw.
     */
    private Integer msgType;

    public String getFormNickName() {
        return formNickName;
    }

    public String getFromShowId() {
        return fromShowId;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public void setFormNickName(String formNickName) {
        this.formNickName = formNickName;
    }

    public void setFromShowId(String fromShowId) {
        this.fromShowId = fromShowId;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }
}
