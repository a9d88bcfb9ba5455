package com.zendatix.cpic.models.requestModels;

/**
 * The user whose car is asked for. Body keys: "appId".
 */
public class OnlyCarLocationRequestModel extends UserRequestModel {
}
