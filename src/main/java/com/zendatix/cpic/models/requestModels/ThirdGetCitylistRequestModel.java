package com.zendatix.cpic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The third-party city list query. Body key: "appid"; the query is sent as a GET, so the caller puts
 * appid into the URL itself.
 */
public class ThirdGetCitylistRequestModel extends BaseRequestModel {

    public String appid;

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        object.put("appid", appid);
    }
}
