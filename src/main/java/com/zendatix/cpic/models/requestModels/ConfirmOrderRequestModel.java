package com.zendatix.cpic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order whose receipt is confirmed; orderTimeStamp is its order time in whole seconds. Body
 * keys: "appId", "deviceToken", "orderId", "orderTimeStamp".
 */
public class ConfirmOrderRequestModel extends UserRequestModel {

    private String mOrderId;
    private String mOrderTimeStamp;

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    public void setOrderTimeStamp(String orderTimeStamp) {
        mOrderTimeStamp = orderTimeStamp;
    }

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        super.addToJSONObject(object);
        object.put("orderId", mOrderId);
        object.put("orderTimeStamp", mOrderTimeStamp);
    }
}
