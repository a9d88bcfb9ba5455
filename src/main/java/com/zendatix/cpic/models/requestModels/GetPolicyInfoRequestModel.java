package com.zendatix.cpic.models.requestModels;

/**
 * The user whose policy state is asked for. Body keys: "appId", "deviceToken".
 */
public class GetPolicyInfoRequestModel extends UserRequestModel {
}
