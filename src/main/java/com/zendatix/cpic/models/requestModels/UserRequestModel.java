package com.zendatix.cpic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of a request about the signed-in user alone. Body keys: "appId", "deviceToken" (left out
 * when not set, as JSONObject.put drops a null value).
 */
public class UserRequestModel extends BaseRequestModel {

    private int mAppId;
    private String mDeviceToken;

    public void setAppId(int appId) {
        mAppId = appId;
    }

    public void setDeviceToken(String deviceToken) {
        mDeviceToken = deviceToken;
    }

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        object.put("appId", mAppId);
        object.put("deviceToken", mDeviceToken);
    }
}
