package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.ShopAddressEditRequestModel;

/**
 * Saves the delivery address. Answer: success only.
 */
public class ShopAddressEditRequest extends BaseRequest {

    public ShopAddressEditRequest(ShopAddressEditRequestModel model) {
        super(model, "shop/address/edit");
    }
}
