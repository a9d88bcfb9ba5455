package com.zendatix.cpic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The car to bind: plate (province first) and frame number. Body keys: "appId", "carNo", "vCode".
 */
public class MyCarRequestMode extends UserRequestModel {

    private String mCarNo;
    private String mVCode;

    public void setCarNum(String carNo) {
        mCarNo = carNo;
    }

    public void setvCode(String vCode) {
        mVCode = vCode;
    }

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        super.addToJSONObject(object);
        object.put("carNo", mCarNo);
        object.put("vCode", mVCode);
    }
}
