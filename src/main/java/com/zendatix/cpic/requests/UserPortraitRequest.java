package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.UserPortraitRequestMode;

/**
 * Asks where and how to upload a new avatar. Answer: "portrait" (the Qiniu key to put the picture
 * under) and "token" (a Qiniu upload token for that key).
 */
public class UserPortraitRequest extends BaseRequest {

    public UserPortraitRequest(UserPortraitRequestMode model) {
        super(model, "user/portrait/token");
    }
}
