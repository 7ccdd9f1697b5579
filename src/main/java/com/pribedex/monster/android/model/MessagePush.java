/*
 * Carries one pushed message, with its creation time, text, sender nickname, type, target id and
 * status, and makes it Parcelable so it can move between Android components. The Parcel
 * constructor reads the six fields in the same order writeToParcel writes them. Field names with
 * underscores are kept as they stand, so any mapping by field name sees those exact keys.
 */
package com.pribedex.monster.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MessagePush implements Parcelable {

    private String create_time;
    private String msg_content;
    private String form_nick_name;
    /**
     * Stored as a primitive int, so an unset type reads as 0 rather than null.
     */
    private int msgType;
    private String target_yunxin_id;
    private int status;

    public MessagePush() {
    }

    /**
     * The read order must mirror writeToParcel exactly: three strings, an int, a string, then an
     * int. Changing one side alone misreads every later field.
     */
    protected MessagePush(Parcel in) {
        create_time = in.readString();
        msg_content = in.readString();
        form_nick_name = in.readString();
        msgType = in.readInt();
        target_yunxin_id = in.readString();
        status = in.readInt();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Looked up by the framework to rebuild MessagePush instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<MessagePush> CREATOR = new Parcelable.Creator<MessagePush>() {

        public MessagePush createFromParcel(Parcel in) {
            return new MessagePush(in);
        }

        public MessagePush[] newArray(int size) {
            return new MessagePush[size];
        }
    };

    public String getCreate_time() {
        return create_time;
    }

    public String getForm_nick_name() {
        return form_nick_name;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getMsg_content() {
        return msg_content;
    }

    public int getStatus() {
        return status;
    }

    public String getTarget_yunxin_id() {
        return target_yunxin_id;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setForm_nick_name(String form_nick_name) {
        this.form_nick_name = form_nick_name;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setMsg_content(String msg_content) {
        this.msg_content = msg_content;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTarget_yunxin_id(String target_yunxin_id) {
        this.target_yunxin_id = target_yunxin_id;
    }

    /**
     * Writes the same sequence the Parcel constructor expects, with msgType and status written as
     * ints.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(create_time);
        dest.writeString(msg_content);
        dest.writeString(form_nick_name);
        dest.writeInt(msgType);
        dest.writeString(target_yunxin_id);
        dest.writeInt(status);
    }
}
