package com.zendatix.cpic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A new nickname. Body keys: "appId", "userName".
 */
public class UserNameRequestMode extends BaseRequestModel {

    private int mAppId;
    private String mUserName;

    public void setAppId(int appId) {
        mAppId = appId;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        object.put("appId", mAppId);
        object.put("userName", mUserName);
    }
}
