/*
 * Builds the logout call by handing BaseRequest the request model and the relative path
 * user/logout.
 */
package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.LogoutRequestModel;

/**
 * Logs out. Answer: success only.
 */
public class LogoutRequest extends BaseRequest {

    public LogoutRequest(LogoutRequestModel model) {
        super(model, "user/logout");
    }
}
