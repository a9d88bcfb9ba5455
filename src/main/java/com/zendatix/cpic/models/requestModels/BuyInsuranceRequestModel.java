package com.zendatix.cpic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Which insurer's purchase page to open, and from where. Body keys: "appId", "deviceToken",
 * "entrance" (the screen asking, "2" for BuyInsuranceActivity), "companyId".
 */
public class BuyInsuranceRequestModel extends UserRequestModel {

    private String mEntrance;
    private String mCompanyId;

    public void setEntrance(String entrance) {
        mEntrance = entrance;
    }

    public void setCompanyId(String companyId) {
        mCompanyId = companyId;
    }

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        super.addToJSONObject(object);
        object.put("entrance", mEntrance);
        object.put("companyId", mCompanyId);
    }
}
