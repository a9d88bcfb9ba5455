package com.zendatix.cpic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user whose profile is asked for; portrait names the avatar when a new one is uploaded. Body
 * keys: "appId", "deviceToken", "portrait".
 */
public class UserPortraitRequestMode extends UserRequestModel {

    private String mPortrait;

    public void setPortrait(String portrait) {
        mPortrait = portrait;
    }

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        super.addToJSONObject(object);
        object.put("portrait", mPortrait);
    }
}
