package com.zendatix.cpic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A renewal booking. Body keys: "appId", "deviceToken", "cityCode" (0 黑龙江, 1001 吉林, -1 other),
 * "carNum" (plate with its prefix), "idNum" (18-character ID), "tel".
 */
public class InsuranceRenewalRequestMode extends UserRequestModel {

    private int mCityCode;
    private String mCarNum;
    private String mIdNum;
    private String mTel;

    public void setCityCode(int cityCode) {
        mCityCode = cityCode;
    }

    public void setCarNum(String carNum) {
        mCarNum = carNum;
    }

    public void setIdNum(String idNum) {
        mIdNum = idNum;
    }

    public void setTel(String tel) {
        mTel = tel;
    }

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        super.addToJSONObject(object);
        object.put("cityCode", mCityCode);
        object.put("carNum", mCarNum);
        object.put("idNum", mIdNum);
        object.put("tel", mTel);
    }
}
