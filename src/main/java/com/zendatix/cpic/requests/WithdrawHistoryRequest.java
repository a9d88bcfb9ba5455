package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.WithdrawHistoryRequestModel;

/**
 * The user's withdrawals. Answer: "withdrawCashArray" of {applyTime, money, status (int)}.
 */
public class WithdrawHistoryRequest extends BaseRequest {

    public WithdrawHistoryRequest(WithdrawHistoryRequestModel model) {
        super(model, "withdraw/history");
    }
}
