package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.MyCarRequestMode;

/**
 * Binds the user's car (plate and frame number). Answer: success only.
 */
public class MyCarUploadRequest extends BaseRequest {

    public MyCarUploadRequest(MyCarRequestMode model) {
        super(model, "car/bind");
    }
}
