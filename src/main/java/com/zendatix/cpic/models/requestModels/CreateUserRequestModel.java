package com.zendatix.cpic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A new account: phone, SMS code, password and the city picked (code and redisNo from the city
 * list). Body keys: "tel", "code", "password", "cityCode", "redisNo".
 */
public class CreateUserRequestModel extends GetAuchCodeModel {

    private String mCode;
    private String mPassword;
    private String mCityCode;
    private String mRedisNo;

    public void setCode(String code) {
        mCode = code;
    }

    public void setmPassword(String password) {
        mPassword = password;
    }

    public void setCityCode(String cityCode) {
        mCityCode = cityCode;
    }

    public void setRedisNo(String redisNo) {
        mRedisNo = redisNo;
    }

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        super.addToJSONObject(object);
        object.put("code", mCode);
        object.put("password", mPassword);
        object.put("cityCode", mCityCode);
        object.put("redisNo", mRedisNo);
    }
}
