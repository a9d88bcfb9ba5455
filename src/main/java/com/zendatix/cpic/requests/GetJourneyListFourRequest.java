package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.GetJourneyListFourRequestModel;

/**
 * One page of the user's journeys, newest first. Answer: "isLastPage" and "journeys" (as
 * GetJourneyListRequest's).
 */
public class GetJourneyListFourRequest extends BaseRequest {

    public GetJourneyListFourRequest(GetJourneyListFourRequestModel model) {
        super(model, "journey/page");
    }
}
