package com.zendatix.cpic.models.requestModels;

/**
 * The user logging out. Body keys: "appId".
 */
public class LogoutRequestModel extends UserRequestModel {
}
