package com.zendatix.cpic.models;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A city a user can register in (from the city list request), passed to the register screen.
 */
public class CityMode implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mCityCode;
    private String mCityName;
    private String mRedisNo;

    /**
     * Reads "cityCode", "cityName" and "redisNo"; numbers are taken as their text.
     */
    public void populateFromJSON(JSONObject object) throws JSONException {
        mCityCode = object.getString("cityCode");
        mCityName = object.getString("cityName");
        mRedisNo = object.optString("redisNo", "0");
    }

    public String getCityCode() {
        return mCityCode;
    }

    public void setCityCode(String cityCode) {
        mCityCode = cityCode;
    }

    public String getCityName() {
        return mCityName;
    }

    public void setCityName(String cityName) {
        mCityName = cityName;
    }

    public String getRedisNo() {
        return mRedisNo;
    }

    public void setRedisNo(String redisNo) {
        mRedisNo = redisNo;
    }
}
