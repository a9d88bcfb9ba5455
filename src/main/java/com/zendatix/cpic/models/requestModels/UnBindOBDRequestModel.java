package com.zendatix.cpic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The OBD device number to unbind. Body keys: "appId", "deviceToken", "obdId".
 */
public class UnBindOBDRequestModel extends BaseRequestModel {

    private int mAppId;
    private String mDeviceToken;
    private String mObdId;

    public void setAppId(int appId) {
        mAppId = appId;
    }

    public void setDeviceToken(String deviceToken) {
        mDeviceToken = deviceToken;
    }

    public void setObdId(String obdId) {
        mObdId = obdId;
    }

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        object.put("appId", mAppId);
        object.put("deviceToken", mDeviceToken);
        object.put("obdId", mObdId);
    }
}
