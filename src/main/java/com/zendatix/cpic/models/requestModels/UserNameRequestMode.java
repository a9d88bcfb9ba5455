/*
 * Holds one nickname and writes it into the body after the user keys from UserRequestModel.
 */
package com.zendatix.cpic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A new nickname. Body keys: "appId", "userName".
 */
public class UserNameRequestMode extends UserRequestModel {

    private String mUserName;

    public void setUserName(String userName) {
        mUserName = userName;
    }

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        super.addToJSONObject(object);
        // Left out of the body until setUserName is called, since put drops a null value.
        object.put("userName", mUserName);
    }
}
