package com.zendatix.cpic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user whose cars are listed. Body key: "appId".
 */
public class ThirdCarListRequestModel extends BaseRequestModel {

    public int appId;

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        object.put("appId", appId);
    }
}
