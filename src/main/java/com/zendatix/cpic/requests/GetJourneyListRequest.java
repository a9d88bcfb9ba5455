package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.GetJourneyListRequestModel;

/**
 * All the user's journeys, newest first. Answer: "journeys", each {distanceTravelled (km),
 * distanceUnits, riskScore, accelScore, decelScore, speedScore, idlingTime, startAddress,
 * endAddress, giveMoney, nightScore, areaScore, durationScore, distanceScore, nightFlag, integral,
 * accelCount, decelCount, overSpeedCount, startTime, endTime ("yyyy-MM-dd HH:mm:ss"), duration}.
 */
public class GetJourneyListRequest extends BaseRequest {

    public GetJourneyListRequest(GetJourneyListRequestModel model) {
        super(model, "journey/list");
    }
}
