package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.ThirdCarDeleteRequestModel;

/**
 * Deletes one of the user's cars. Answer: success only.
 */
public class CarDeleteRequest extends BaseRequest {

    public CarDeleteRequest(ThirdCarDeleteRequestModel model) {
        super(model, "violation/car/delete");
    }
}
