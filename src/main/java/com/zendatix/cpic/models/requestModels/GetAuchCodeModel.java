package com.zendatix.cpic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The phone number an SMS code is sent to. Body keys: "tel".
 */
public class GetAuchCodeModel extends BaseRequestModel {

    private String mTel;

    public void setTel(String tel) {
        mTel = tel;
    }

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        object.put("tel", mTel);
    }
}
