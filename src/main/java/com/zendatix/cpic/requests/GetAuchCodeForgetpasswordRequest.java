package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.GetAuchCodeModel;

/**
 * Sends the SMS code for a password reset. Answer: "code" (the screen compares it with the typed one).
 */
public class GetAuchCodeForgetpasswordRequest extends BaseRequest {

    public GetAuchCodeForgetpasswordRequest(GetAuchCodeModel model) {
        super(model, "user/code/reset");
    }
}
