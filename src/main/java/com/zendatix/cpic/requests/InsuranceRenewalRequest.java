package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.InsuranceRenewalRequestMode;

/**
 * Books a renewal of the car insurance (the server's staff call back). Answer: success only.
 */
public class InsuranceRenewalRequest extends BaseRequest {

    public InsuranceRenewalRequest(InsuranceRenewalRequestMode model) {
        super(model, "insurance/renewal");
    }
}
