package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.BuyInsuranceRequestModel;

/**
 * The purchase page of one insurer for this user. Answer: "url".
 */
public class BuyInsuranceRequest extends BaseRequest {

    public BuyInsuranceRequest(BuyInsuranceRequestModel model) {
        super(model, "insurance/buy");
    }
}
