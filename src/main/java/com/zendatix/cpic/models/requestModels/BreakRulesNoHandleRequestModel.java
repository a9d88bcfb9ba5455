package com.zendatix.cpic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The car whose unhandled violations are listed. Body keys: "appId", "deviceToken", "carId".
 */
public class BreakRulesNoHandleRequestModel extends BaseRequestModel {

    private int mAppId;
    private String mDeviceToken;
    private String mCarId;

    public void setAppId(int appId) {
        mAppId = appId;
    }

    public void setDeviceToken(String deviceToken) {
        mDeviceToken = deviceToken;
    }

    public void setCarId(String carId) {
        mCarId = carId;
    }

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        object.put("appId", mAppId);
        object.put("deviceToken", mDeviceToken);
        object.put("carId", mCarId);
    }
}
