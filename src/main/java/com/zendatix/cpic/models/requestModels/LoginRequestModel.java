/*
 * Puts the login credentials straight into the request body. It extends BaseRequestModel directly,
 * so no user fields are added.
 */
package com.zendatix.cpic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Phone number and password. Body keys: "username", "password".
 */
public class LoginRequestModel extends BaseRequestModel {

    private String mUsername;
    private String mPassword;

    public void setUsername(String username) {
        mUsername = username;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        // A null value makes put drop its key, so both setters must be called before sending.
        object.put("username", mUsername);
        object.put("password", mPassword);
    }
}
