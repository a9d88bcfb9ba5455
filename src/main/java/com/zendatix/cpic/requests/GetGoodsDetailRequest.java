package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.GetGoodsDetailRequestModel;

/**
 * One goods item. Answer: "explains", "name", "integral", "marketPrice" (int), "memo", "img".
 */
public class GetGoodsDetailRequest extends BaseRequest {

    public GetGoodsDetailRequest(GetGoodsDetailRequestModel model) {
        super(model, "shop/goods/detail");
    }
}
