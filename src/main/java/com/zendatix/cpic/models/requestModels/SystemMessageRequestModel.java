package com.zendatix.cpic.models.requestModels;

/**
 * The user whose system messages are listed. Body keys: "appId", "deviceToken".
 */
public class SystemMessageRequestModel extends UserRequestModel {
}
