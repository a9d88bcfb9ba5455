package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.ThirdCarAddRequestModel;

/**
 * Adds a car for the violation query. Answer: "carId" (int) of the new car.
 */
public class CarAddRequest extends BaseRequest {

    public CarAddRequest(ThirdCarAddRequestModel model) {
        super(model, "violation/car/add");
    }
}
