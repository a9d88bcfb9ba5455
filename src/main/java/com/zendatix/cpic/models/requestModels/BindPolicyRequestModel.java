package com.zendatix.cpic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The policy number to bind. Body keys: "appId", "deviceToken", "policyNo".
 */
public class BindPolicyRequestModel extends UserRequestModel {

    private String mPolicyNo;

    public void setPolicyNo(String policyNo) {
        mPolicyNo = policyNo;
    }

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        super.addToJSONObject(object);
        object.put("policyNo", mPolicyNo);
    }
}
