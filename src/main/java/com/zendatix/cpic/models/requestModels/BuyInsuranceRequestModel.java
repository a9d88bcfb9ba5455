package com.zendatix.cpic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Which insurer's purchase page to open, and from where. Body keys: "appId", "deviceToken",
 * "entrance" (the screen asking, "2" for BuyInsuranceActivity), "companyId".
 */
public class BuyInsuranceRequestModel extends BaseRequestModel {

    private int mAppId;
    private String mDeviceToken;
    private String mEntrance;
    private String mCompanyId;

    public void setAppId(int appId) {
        mAppId = appId;
    }

    public void setDeviceToken(String deviceToken) {
        mDeviceToken = deviceToken;
    }

    public void setEntrance(String entrance) {
        mEntrance = entrance;
    }

    public void setCompanyId(String companyId) {
        mCompanyId = companyId;
    }

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        object.put("appId", mAppId);
        object.put("deviceToken", mDeviceToken);
        object.put("entrance", mEntrance);
        object.put("companyId", mCompanyId);
    }
}
