package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.SystemMessageRequestModel;

/**
 * The user's system messages. Answer: "msgArray" of {"type" (1 announcement, 2 account notice),
 * "value", "message", "createTime"}, newest first.
 */
public class SystemMessageRequest extends BaseRequest {

    public SystemMessageRequest(SystemMessageRequestModel model) {
        super(model, "user/messages");
    }
}
