package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.BindPolicyRequestModel;

/**
 * Binds an insurance policy number. Answer: "policyType" (0 awaiting review, 1 bound).
 */
public class BindPolicyRequest extends BaseRequest {

    public BindPolicyRequest(BindPolicyRequestModel model) {
        super(model, "policy/bind");
    }
}
