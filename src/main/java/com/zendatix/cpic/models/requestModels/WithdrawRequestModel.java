package com.zendatix.cpic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The amount of gift money to withdraw, as typed. Body keys: "appId", "deviceToken", "money".
 */
public class WithdrawRequestModel extends BaseRequestModel {

    private int mAppId;
    private String mDeviceToken;
    private String mMoney;

    public void setAppId(int appId) {
        mAppId = appId;
    }

    public void setDeviceToken(String deviceToken) {
        mDeviceToken = deviceToken;
    }

    public void setMoney(String money) {
        mMoney = money;
    }

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        object.put("appId", mAppId);
        object.put("deviceToken", mDeviceToken);
        object.put("money", mMoney);
    }
}
