package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.EFenceGetLocationRequestModel;

/**
 * The electronic fence and the car's position. Answer: "flag" ("0" off, "1" on), "range" (metres,
 * "" when off), "latitude"/"longitude" (map datum), "gpsLatitude"/"gpsLongitude", "address": the
 * fence's when on, the car's when off. Errors 701/702 as OnlyCarLocationRequest.
 */
public class EFenceGetLocationRequest extends BaseRequest {

    public EFenceGetLocationRequest(EFenceGetLocationRequestModel model) {
        super(model, "efence/location");
    }
}
