package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.GetPolicyInfoRequestModel;

/**
 * The user's policy state. Answer: "policyType" (0 in review, 1 approved, 2 rejected, 3 none); when 1 also
 * "policyNo", "benefit" and "maxCash" (numbers).
 */
public class GetPolicyInfoRequest extends BaseRequest {

    public GetPolicyInfoRequest(GetPolicyInfoRequestModel model) {
        super(model, "policy/info");
    }
}
