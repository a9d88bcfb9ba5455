package com.zendatix.cpic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user whose profile is asked for; portrait names the avatar when a new one is uploaded. Body
 * keys: "appId", "deviceToken", "portrait".
 */
public class UserPortraitRequestMode extends BaseRequestModel {

    private int mAppId;
    private String mDeviceToken;
    private String mPortrait;

    public void setAppId(int appId) {
        mAppId = appId;
    }

    public void setDeviceToken(String deviceToken) {
        mDeviceToken = deviceToken;
    }

    public void setPortrait(String portrait) {
        mPortrait = portrait;
    }

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        object.put("appId", mAppId);
        object.put("deviceToken", mDeviceToken);
        object.put("portrait", mPortrait);
    }
}
