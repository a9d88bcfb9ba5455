package com.zendatix.cpic.models.requestModels;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of one request. BaseRequest (and BaseRequestWeizhang) send what addToJSONObject puts
 * in the body. Serializable, so queued requests (CentralService's pending journeys) can be stored
 * in a file.
 */
public abstract class BaseRequestModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Puts this model's fields into the request body. */
    public abstract void addToJSONObject(JSONObject object) throws JSONException;
}
