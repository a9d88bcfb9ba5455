package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.ThirdCarListRequestModel;

/**
 * The user's cars for the violation query. Answer: "carList" of {carId (int), carNo, carType, cityName}.
 */
public class CarListRequest extends BaseRequest {

    public CarListRequest(ThirdCarListRequestModel model) {
        super(model, "violation/car/list");
    }
}
