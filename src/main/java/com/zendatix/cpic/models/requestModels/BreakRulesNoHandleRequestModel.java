package com.zendatix.cpic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The car whose unhandled violations are listed. Body keys: "appId", "deviceToken", "carId".
 */
public class BreakRulesNoHandleRequestModel extends UserRequestModel {

    private String mCarId;

    public void setCarId(String carId) {
        mCarId = carId;
    }

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        super.addToJSONObject(object);
        object.put("carId", mCarId);
    }
}
