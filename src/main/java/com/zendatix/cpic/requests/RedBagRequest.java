package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.RedBagRequestModel;

/**
 * Opens a red bag. Answer: "integral" (points won, "0" for none).
 */
public class RedBagRequest extends BaseRequest {

    public RedBagRequest(RedBagRequestModel model) {
        super(model, "shop/redbag");
    }
}
