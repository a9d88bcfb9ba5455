package com.zendatix.cpic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The car to bind: plate (province first) and frame number. Body keys: "appId", "carNo", "vCode".
 */
public class MyCarRequestMode extends BaseRequestModel {

    private int mAppId;
    private String mCarNo;
    private String mVCode;

    public void setAppId(int appId) {
        mAppId = appId;
    }

    public void setCarNum(String carNo) {
        mCarNo = carNo;
    }

    public void setvCode(String vCode) {
        mVCode = vCode;
    }

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        object.put("appId", mAppId);
        object.put("carNo", mCarNo);
        object.put("vCode", mVCode);
    }
}
