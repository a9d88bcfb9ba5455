package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.ThirdCarDetailRequestModel;

/**
 * One of the user's cars. Answer: carNo, carType, cityName, cityCode, eCode, vCode, owner, idNum,
 * regcertCode, uName, pwd ("" for a detail not given).
 */
public class CarDetailRequest extends BaseRequest {

    public CarDetailRequest(ThirdCarDetailRequestModel model) {
        super(model, "violation/car/detail");
    }
}
