package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.AdvertRequestModel;

/**
 * The adverts shown at start. Answer: "activeArray" of {pictureUrl, activeUrl, activeName}.
 */
public class AdvertRequest extends BaseRequest {

    public AdvertRequest(AdvertRequestModel model) {
        super(model, "app/adverts");
    }
}
