package com.zendatix.cpic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The area whose goods are listed. Body keys: "appId", "deviceToken", "area".
 */
public class GetGoodsListRequestModel extends UserRequestModel {

    private String mArea;

    public void setArea(String area) {
        mArea = area;
    }

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        super.addToJSONObject(object);
        object.put("area", mArea);
    }
}
