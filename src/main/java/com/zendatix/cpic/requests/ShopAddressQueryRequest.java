package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.ShopAddressQueryRequestModel;

/**
 * The stored delivery address. Answer: "address", "tel", "userName", "comment".
 */
public class ShopAddressQueryRequest extends BaseRequest {

    public ShopAddressQueryRequest(ShopAddressQueryRequestModel model) {
        super(model, "shop/address");
    }
}
