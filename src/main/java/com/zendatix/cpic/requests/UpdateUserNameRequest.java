package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.UserNameRequestMode;

/**
 * Sets the nickname (user/info answers it as "nickName"). Answer: success only.
 */
public class UpdateUserNameRequest extends BaseRequest {

    public UpdateUserNameRequest(UserNameRequestMode model) {
        super(model, "user/nickname");
    }
}
