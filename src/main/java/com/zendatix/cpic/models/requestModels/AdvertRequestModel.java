package com.zendatix.cpic.models.requestModels;

/**
 * The user asking for the adverts. Body keys: "appId".
 */
public class AdvertRequestModel extends UserRequestModel {
}
