/*
 * Builds the body of a password reset request. It extends BaseRequestModel directly, so the body
 * carries only these three keys and no appId or deviceToken.
 */
package com.zendatix.cpic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A password reset: phone, new password and SMS code. Body keys: "tel", "password", "code".
 */
public class ForgottenPasswordRequestModel extends BaseRequestModel {

    private String mTel;
    private String mPassword;
    private String mCode;

    public void setmTell(String tel) {
        mTel = tel;
    }

    public void setmPassword(String password) {
        mPassword = password;
    }

    public void setCode(String code) {
        mCode = code;
    }

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        // org.json's put removes a key whose value is null, so an unset field leaves its key out
        // of the body.
        object.put("tel", mTel);
        object.put("password", mPassword);
        object.put("code", mCode);
    }
}
