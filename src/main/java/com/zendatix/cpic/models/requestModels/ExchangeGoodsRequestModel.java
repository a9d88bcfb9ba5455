package com.zendatix.cpic.models.requestModels;

/**
 * The goods to exchange for points and the user's area code. Body keys: "appId", "deviceToken",
 * "productId", "area".
 */
public class ExchangeGoodsRequestModel extends GetGoodsDetailRequestModel {
}
