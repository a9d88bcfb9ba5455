package com.zendatix.cpic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The car to delete. Body keys: "appId", "carId".
 */
public class ThirdCarDeleteRequestModel extends BaseRequestModel {

    public int appId;
    public int carId;

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        object.put("appId", appId);
        object.put("carId", carId);
    }
}
