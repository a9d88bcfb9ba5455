package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.WMY_JourneyRequestModel;

/**
 * The user's journeys of the last week (wmy 0), month (1) or year (2), newest first. Answer:
 * "journeys" (as GetJourneyListRequest's).
 */
public class WMY_JourneyRequest extends BaseRequest {

    private static final String[] PATHS = {"journey/week", "journey/month", "journey/year"};

    public WMY_JourneyRequest(WMY_JourneyRequestModel model, int wmy) {
        super(model, PATHS[wmy]);
    }
}
