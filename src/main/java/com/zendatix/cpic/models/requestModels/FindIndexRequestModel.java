package com.zendatix.cpic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user asking for the find page. Body keys: "appId", "deviceToken", "entrance" (the
 * caller's entry point, "2" as the app sends it).
 */
public class FindIndexRequestModel extends BaseRequestModel {

    private int mAppId;
    private String mDeviceToken;
    private String mEntrance;

    public void setAppId(int appId) {
        mAppId = appId;
    }

    public void setDeviceToken(String deviceToken) {
        mDeviceToken = deviceToken;
    }

    public void setEntrance(String entrance) {
        mEntrance = entrance;
    }

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        object.put("appId", mAppId);
        object.put("deviceToken", mDeviceToken);
        object.put("entrance", mEntrance);
    }
}
