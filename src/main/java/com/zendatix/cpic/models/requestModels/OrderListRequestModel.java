package com.zendatix.cpic.models.requestModels;

/**
 * The user whose orders are listed. Body keys: "appId", "deviceToken".
 */
public class OrderListRequestModel extends UserRequestModel {
}
