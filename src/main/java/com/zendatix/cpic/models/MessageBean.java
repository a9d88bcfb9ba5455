/*
 * Holds one system message, filled through setters, with the time and text kept exactly as
 * received.
 */
package com.zendatix.cpic.models;

/**
 * One system message: its type (1 announcement, 2 account notice), value, text and time.
 */
public class MessageBean {

    /**
     * An int type code with the values the class comment gives. Any other value is stored
     * unchanged.
     */
    private int mType;
    private String mValue;
    private String mMessage;
    /**
     * Kept as the text received; no date parsing or format check is done here.
     */
    private String mCreateTime;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setValue(String value) {
        mValue = value;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String createTime) {
        mCreateTime = createTime;
    }
}
