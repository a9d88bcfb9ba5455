package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.ConfirmOrderRequestModel;

/**
 * Confirms receipt of a shop order. Answer: success only.
 */
public class ConfirmOrderRequest extends BaseRequest {

    public ConfirmOrderRequest(ConfirmOrderRequestModel model) {
        super(model, "shop/order/confirm");
    }
}
