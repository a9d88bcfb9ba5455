package com.zendatix.cpic.models.requestModels;

/**
 * The user whose delivery address is asked for. Body keys: "appId", "deviceToken".
 */
public class ShopAddressQueryRequestModel extends UserRequestModel {
}
