package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.ProcessJourneyRequestModel;

/**
 * Uploads one recorded journey. Answer: success only; errorCode 601 means the journey is refused for good.
 */
public class ProcessJourneyRequest extends BaseRequest {

    public ProcessJourneyRequest(ProcessJourneyRequestModel model) {
        super(model, "journey/upload");
    }
}
