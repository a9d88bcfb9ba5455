package com.zendatix.cpic.models.requestModels;

/**
 * The user whose journeys are listed. Body key: "appId".
 */
public class GetJourneyListRequestModel extends UserRequestModel {
}
