/*
 * Base of every envelope type; ResponseHandler reads code and msg from it to decide whether an
 * answer counts.
 */
package com.pribedex.monster.android.model;

/**
 * The server's envelope: code "0" means success, "-1" an invalid session; msg says why otherwise.
 */
public class BaseModel {

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
