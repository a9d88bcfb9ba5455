package com.zendatix.cpic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The policy number to bind. Body keys: "appId", "deviceToken", "policyNo".
 */
public class BindPolicyRequestModel extends BaseRequestModel {

    private int mAppId;
    private String mDeviceToken;
    private String mPolicyNo;

    public void setAppId(int appId) {
        mAppId = appId;
    }

    public void setDeviceToken(String deviceToken) {
        mDeviceToken = deviceToken;
    }

    public void setPolicyNo(String policyNo) {
        mPolicyNo = policyNo;
    }

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        object.put("appId", mAppId);
        object.put("deviceToken", mDeviceToken);
        object.put("policyNo", mPolicyNo);
    }
}
