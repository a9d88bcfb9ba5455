package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.GetBindeCarRequestModel;

/**
 * The user's bound car. Answer: "carNo" (plate, province first), "vCode" (frame number).
 */
public class MyBindeCarRequest extends BaseRequest {

    public MyBindeCarRequest(GetBindeCarRequestModel model) {
        super(model, "car/mine");
    }
}
