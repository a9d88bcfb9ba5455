package com.zendatix.cpic.models.requestModels;

/**
 * The user whose withdrawals are listed. Body keys: "appId", "deviceToken".
 */
public class WithdrawHistoryRequestModel extends UserRequestModel {
}
