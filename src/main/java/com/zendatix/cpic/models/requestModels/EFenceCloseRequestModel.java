package com.zendatix.cpic.models.requestModels;

/**
 * The user whose fence is closed. Body keys: "appId", "deviceToken".
 */
public class EFenceCloseRequestModel extends UserRequestModel {
}
