package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.ModifyPasswordRequestModel;

/**
 * Changes the password; refused when the current one is wrong. Answer: success only.
 */
public class ModifyPasswordRequest extends BaseRequest {

    public ModifyPasswordRequest(ModifyPasswordRequestModel model) {
        super(model, "user/password/modify");
    }
}
