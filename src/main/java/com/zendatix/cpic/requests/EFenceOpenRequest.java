package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.EFenceOpenRequestModel;

/**
 * Opens the electronic fence around the given point. Answer: success only.
 */
public class EFenceOpenRequest extends BaseRequest {

    public EFenceOpenRequest(EFenceOpenRequestModel model) {
        super(model, "efence/open");
    }
}
