package com.zendatix.cpic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A password change: the current password and the new one. Body keys: "appId", "password",
 * "newpassword".
 */
public class ModifyPasswordRequestModel extends UserRequestModel {

    private String mPassword;
    private String mNewpassword;

    public void setPassword(String password) {
        mPassword = password;
    }

    public void setNewpassword(String newpassword) {
        mNewpassword = newpassword;
    }

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        super.addToJSONObject(object);
        object.put("password", mPassword);
        object.put("newpassword", mNewpassword);
    }
}
