package com.zendatix.cpic.models.requestModels;

/**
 * The user opening a red bag. Body keys: "appId", "deviceToken".
 */
public class RedBagRequestModel extends UserRequestModel {
}
