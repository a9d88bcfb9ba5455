package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.OrderListRequestModel;

/**
 * The user's shop orders. Answer: "orderArray" of {expressCompany, expressNo, expressTel, integral,
 * marketPrice, name, orderStatus (int 0-2), orderTime, img, orderId}.
 */
public class OrderListRequest extends BaseRequest {

    public OrderListRequest(OrderListRequestModel model) {
        super(model, "shop/orders");
    }
}
