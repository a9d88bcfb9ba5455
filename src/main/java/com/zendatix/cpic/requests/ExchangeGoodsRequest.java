package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.ExchangeGoodsRequestModel;

/**
 * Exchanges points for goods, creating an order. Answer: success only.
 */
public class ExchangeGoodsRequest extends BaseRequest {

    public ExchangeGoodsRequest(ExchangeGoodsRequestModel model) {
        super(model, "shop/exchange");
    }
}
