package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.ThirdCarEditRequestModel;

/**
 * Changes one of the user's cars. Answer: success only.
 */
public class CarEditRequest extends BaseRequest {

    public CarEditRequest(ThirdCarEditRequestModel model) {
        super(model, "violation/car/edit");
    }
}
