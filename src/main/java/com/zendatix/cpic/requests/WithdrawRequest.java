package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.WithdrawRequestModel;

/**
 * Withdraws gift money. Answer: success only.
 */
public class WithdrawRequest extends BaseRequest {

    public WithdrawRequest(WithdrawRequestModel model) {
        super(model, "withdraw/apply");
    }
}
