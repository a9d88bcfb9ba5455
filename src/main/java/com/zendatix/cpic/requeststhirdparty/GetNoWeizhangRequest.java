package com.zendatix.cpic.requeststhirdparty;

import com.zendatix.cpic.models.requestModels.BreakRulesNoHandleRequestModel;
import com.zendatix.cpic.requests.BaseRequest;

/**
 * The unhandled violations of one of the user's cars, from the app's own server. Answer: "data" of
 * {address, date (seconds since 1970), detail, money, point} (all text; "-1" when unknown).
 */
public class GetNoWeizhangRequest extends BaseRequest {

    public GetNoWeizhangRequest(BreakRulesNoHandleRequestModel model) {
        super(model, "violation/list");
    }
}
