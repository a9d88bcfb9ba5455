package com.zendatix.cpic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The goods item asked for and the user's area code. Body keys: "appId", "deviceToken",
 * "productId", "area".
 */
public class GetGoodsDetailRequestModel extends BaseRequestModel {

    private int mAppId;
    private String mDeviceToken;
    private String mProductId;
    private String mArea;

    public void setAppId(int appId) {
        mAppId = appId;
    }

    public void setDeviceToken(String deviceToken) {
        mDeviceToken = deviceToken;
    }

    public void setProductId(String productId) {
        mProductId = productId;
    }

    public void setArea(String area) {
        mArea = area;
    }

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        object.put("appId", mAppId);
        object.put("deviceToken", mDeviceToken);
        object.put("productId", mProductId);
        object.put("area", mArea);
    }
}
