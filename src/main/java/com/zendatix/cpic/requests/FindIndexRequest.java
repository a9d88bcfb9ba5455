package com.zendatix.cpic.requests;

import com.zendatix.cpic.models.requestModels.FindIndexRequestModel;

/**
 * The find page's tiles. Answer: "url", an array of {topicName, pictureUrl, linkUrl}.
 */
public class FindIndexRequest extends BaseRequest {

    public FindIndexRequest(FindIndexRequestModel model) {
        super(model, "find/index");
    }
}
