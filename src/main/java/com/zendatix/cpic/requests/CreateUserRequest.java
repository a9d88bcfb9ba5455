package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.CreateUserRequestModel;

/**
 * Registers a user with the SMS code. Answer: success only; errorCode 600 for a password that is too
 * simple, 100 for a refused registration.
 */
public class CreateUserRequest extends BaseRequest {

    public CreateUserRequest(CreateUserRequestModel model) {
        super(model, "user/register");
    }
}
