package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.PresentMoneyRequestModel;

/**
 * The user's gift money. Answer: "totalGiveMoney" (text) and "giveMoneyArray" of {giveMoney,
 * startTime}.
 */
public class PresentMoneyRequest extends BaseRequest {

    public PresentMoneyRequest(PresentMoneyRequestModel model) {
        super(model, "money/gift");
    }
}
