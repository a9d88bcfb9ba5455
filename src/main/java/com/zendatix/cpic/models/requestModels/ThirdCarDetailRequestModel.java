package com.zendatix.cpic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of the user's cars. Body keys: "appId", "carId".
 */
public class ThirdCarDetailRequestModel extends BaseRequestModel {

    public int appId;
    public int carId;

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        object.put("appId", appId);
        object.put("carId", carId);
    }
}
