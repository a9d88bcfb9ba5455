package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.UserPortraitRequestMode;

/**
 * The user's profile. Answer: "portrait" (image URL, may be empty), "nickName", "obdId" (empty when no device).
 */
public class GetUserPortraitRequest extends BaseRequest {

    public GetUserPortraitRequest(UserPortraitRequestMode model) {
        super(model, "user/info");
    }
}
