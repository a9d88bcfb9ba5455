package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.ForgottenPasswordRequestModel;

/**
 * Sets a new password with the SMS code. Answer: success only.
 */
public class ForgottenPasswordRequest extends BaseRequest {

    public ForgottenPasswordRequest(ForgottenPasswordRequestModel model) {
        super(model, "user/password/reset");
    }
}
