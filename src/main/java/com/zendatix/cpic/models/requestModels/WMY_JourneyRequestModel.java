package com.zendatix.cpic.models.requestModels;

/**
 * The user whose journeys of a period are listed. Body keys: "appId", "deviceToken".
 */
public class WMY_JourneyRequestModel extends UserRequestModel {
}
