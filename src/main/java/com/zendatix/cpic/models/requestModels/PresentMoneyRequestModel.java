package com.zendatix.cpic.models.requestModels;

/**
 * The user whose gift money is asked for. Body keys: "appId", "deviceToken".
 */
public class PresentMoneyRequestModel extends UserRequestModel {
}
