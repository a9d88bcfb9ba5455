package com.zendatix.cpic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The goods item asked for and the user's area code. Body keys: "appId", "deviceToken",
 * "productId", "area".
 */
public class GetGoodsDetailRequestModel extends GetGoodsListRequestModel {

    private String mProductId;

    public void setProductId(String productId) {
        mProductId = productId;
    }

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        super.addToJSONObject(object);
        object.put("productId", mProductId);
    }
}
