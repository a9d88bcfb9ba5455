package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.EFenceCloseRequestModel;

/**
 * Closes the electronic fence. Answer: success only.
 */
public class EFenceCloseRequest extends BaseRequest {

    public EFenceCloseRequest(EFenceCloseRequestModel model) {
        super(model, "efence/close");
    }
}
