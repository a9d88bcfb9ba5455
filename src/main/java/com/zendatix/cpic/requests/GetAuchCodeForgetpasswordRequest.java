package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.GetAuchCodeModel;

/**
 * Sends the SMS code for a password reset to the phone; the server checks it at the reset.
 */
public class GetAuchCodeForgetpasswordRequest extends BaseRequest {

    public GetAuchCodeForgetpasswordRequest(GetAuchCodeModel model) {
        super(model, "user/code/reset");
    }
}
