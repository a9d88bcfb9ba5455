package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.GetAuchCodeModel;

/**
 * Sends the SMS code for registration to the phone; the server checks it at register.
 */
public class GetAuchCodeRequest extends BaseRequest {

    public GetAuchCodeRequest(GetAuchCodeModel model) {
        super(model, "user/code/register");
    }
}
