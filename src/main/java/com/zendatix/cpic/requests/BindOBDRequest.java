package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.BindOBDRequestModel;

/**
 * Binds an OBD device to the user. Answer: "obdId".
 */
public class BindOBDRequest extends BaseRequest {

    public BindOBDRequest(BindOBDRequestModel model) {
        super(model, "device/bind");
    }
}
