package com.zendatix.cpic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of the user's cars. Body keys: "appId", "carId".
 */
public class ThirdCarDetailRequestModel extends ThirdCarListRequestModel {

    public int carId;

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        super.addToJSONObject(object);
        object.put("carId", carId);
    }
}
