package com.zendatix.cpic.models.requestModels;

/**
 * The car to delete. Body keys: "appId", "carId".
 */
public class ThirdCarDeleteRequestModel extends ThirdCarDetailRequestModel {
}
