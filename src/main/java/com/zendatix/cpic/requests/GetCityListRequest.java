package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.GetCityListRequestModel;

/**
 * The cities a user can register in. Answer: "cityArray" of city objects (CityMode.populateFromJSON).
 */
public class GetCityListRequest extends BaseRequest {

    public GetCityListRequest(GetCityListRequestModel model) {
        super(model, "city/list");
    }
}
