/*
 * Holds one unhandled violation, filled through setters. Every value is kept as text and none is
 * parsed or checked here.
 */
package com.zendatix.cpic.models;

/**
 * One unhandled violation: place, time (seconds since 1970, as text), what was done, fine and
 * points.
 */
public class NoWeizhangbean {

    private String mAddress;
    /**
     * Seconds as text. A caller building a java.util.Date must parse it and multiply by 1000; for
     * example, "1500000000" becomes 1500000000000 ms.
     */
    private String mDate;
    private String mDetail;
    /**
     * Money and points stay strings, so any sum or comparison needs parsing first.
     */
    private String mMoney;
    private String mPoint;

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public String getDetail() {
        return mDetail;
    }

    public void setDetail(String detail) {
        mDetail = detail;
    }

    public String getMoney() {
        return mMoney;
    }

    public void setMoney(String money) {
        mMoney = money;
    }

    public String getPoint() {
        return mPoint;
    }

    public void setPoint(String point) {
        mPoint = point;
    }
}
