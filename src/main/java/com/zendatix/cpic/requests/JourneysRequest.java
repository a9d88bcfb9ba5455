package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.JourneysRequestModel;

/**
 * The events of one journey, in journey order. Answer: "journeyEvents" of the objects
 * JourneyEventModel reads; errorCode 602 when the user has no such journey.
 */
public class JourneysRequest extends BaseRequest {

    public JourneysRequest(JourneysRequestModel model) {
        super(model, "journey/events");
    }
}
