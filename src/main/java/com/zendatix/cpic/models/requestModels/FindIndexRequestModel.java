package com.zendatix.cpic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user asking for the find page. Body keys: "appId", "deviceToken", "entrance" (the
 * caller's entry point, "2" as the app sends it).
 */
public class FindIndexRequestModel extends UserRequestModel {

    private String mEntrance;

    public void setEntrance(String entrance) {
        mEntrance = entrance;
    }

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        super.addToJSONObject(object);
        object.put("entrance", mEntrance);
    }
}
