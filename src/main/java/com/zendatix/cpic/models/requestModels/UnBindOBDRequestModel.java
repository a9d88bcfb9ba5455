package com.zendatix.cpic.models.requestModels;

/**
 * The OBD device number to unbind. Body keys: "appId", "deviceToken", "obdId".
 */
public class UnBindOBDRequestModel extends BindOBDRequestModel {
}
