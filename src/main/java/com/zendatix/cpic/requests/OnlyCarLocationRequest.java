package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.OnlyCarLocationRequestModel;

/**
 * The car's last position reported by the bound OBD device. Answer: "gpsLatitude", "gpsLongitude"
 * (WGS-84); error 701 when no device is bound, 702 when it has reported no position.
 */
public class OnlyCarLocationRequest extends BaseRequest {

    public OnlyCarLocationRequest(OnlyCarLocationRequestModel model) {
        super(model, "car/location");
    }
}
