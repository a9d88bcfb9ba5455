package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.UnBindOBDRequestModel;

/**
 * Unbinds the user's OBD device. Answer: success only.
 */
public class UnBindOBDRequest extends BaseRequest {

    public UnBindOBDRequest(UnBindOBDRequestModel model) {
        super(model, "device/unbind");
    }
}
