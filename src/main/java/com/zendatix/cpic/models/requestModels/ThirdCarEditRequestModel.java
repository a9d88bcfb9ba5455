package com.zendatix.cpic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The new details of one of the user's cars: as ThirdCarAddRequestModel, plus "carId".
 */
public class ThirdCarEditRequestModel extends ThirdCarAddRequestModel {

    public int carId;

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        super.addToJSONObject(object);
        object.put("carId", carId);
    }
}
