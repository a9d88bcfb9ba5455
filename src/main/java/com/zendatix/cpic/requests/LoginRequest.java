package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.LoginRequestModel;

/**
 * Logs in. Answer: "appId" (int), "secret", "obdId", "cityCode" (int), at the top level or inside
 * "userSocialDriver"; errorCode 100 for a wrong phone or password.
 */
public class LoginRequest extends BaseRequest {

    public LoginRequest(LoginRequestModel model) {
        super(model, "user/login");
    }
}
