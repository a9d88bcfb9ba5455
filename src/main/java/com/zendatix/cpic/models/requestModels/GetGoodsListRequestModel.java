package com.zendatix.cpic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The area whose goods are listed. Body keys: "appId", "deviceToken", "area".
 */
public class GetGoodsListRequestModel extends BaseRequestModel {

    private int mAppId;
    private String mDeviceToken;
    private String mArea;

    public void setAppId(int appId) {
        mAppId = appId;
    }

    public void setDeviceToken(String deviceToken) {
        mDeviceToken = deviceToken;
    }

    public void setArea(String area) {
        mArea = area;
    }

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        object.put("appId", mAppId);
        object.put("deviceToken", mDeviceToken);
        object.put("area", mArea);
    }
}
