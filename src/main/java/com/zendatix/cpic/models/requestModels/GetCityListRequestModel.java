package com.zendatix.cpic.models.requestModels;

import org.json.JSONObject;

/**
 * The city list is the same for everyone, asked before any login: the body stays empty.
 */
public class GetCityListRequestModel extends BaseRequestModel {

    @Override
    public void addToJSONObject(JSONObject object) {
    }
}
