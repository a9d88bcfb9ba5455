package com.zendatix.cpic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The OBD device number to bind. Body keys: "appId", "deviceToken", "obdId".
 */
public class BindOBDRequestModel extends UserRequestModel {

    private String mObdId;

    public void setObdId(String obdId) {
        mObdId = obdId;
    }

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        super.addToJSONObject(object);
        object.put("obdId", mObdId);
    }
}
