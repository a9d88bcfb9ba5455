package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.PresentMoneyRequestModel;

/**
 * The user's gift money. Answer: "totalGiveMoney", "usableGiveMoney" (text) and "giveMoneyArray" of
 * {giveMoney, startTime, comment}, newest first. The points screens send it to their own absolute
 * URLs (setUrl): the points history and the points ranking.
 */
public class PresentMoneyRequest extends BaseRequest {

    public PresentMoneyRequest(PresentMoneyRequestModel model) {
        super(model, "money/gift");
    }
}
