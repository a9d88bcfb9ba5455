package com.zendatix.cpic.models.requestModels;

/**
 * The user whose fence is asked for. Body keys: "appId", "deviceToken".
 */
public class EFenceGetLocationRequestModel extends UserRequestModel {
}
