package com.zendatix.cpic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user whose journeys are listed. Body key: "appId".
 */
public class GetJourneyListRequestModel extends BaseRequestModel {

    private int mAppId;

    public void setAppId(int appId) {
        mAppId = appId;
    }

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        object.put("appId", mAppId);
    }
}
