package com.zendatix.cpic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The amount of gift money to withdraw, as typed. Body keys: "appId", "deviceToken", "money".
 */
public class WithdrawRequestModel extends UserRequestModel {

    private String mMoney;

    public void setMoney(String money) {
        mMoney = money;
    }

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        super.addToJSONObject(object);
        object.put("money", mMoney);
    }
}
