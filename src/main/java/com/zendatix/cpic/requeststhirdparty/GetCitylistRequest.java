package com.zendatix.cpic.requeststhirdparty;

import com.zendatix.cpic.models.requestModels.ThirdGetCitylistRequestModel;

import cz.msebera.android.httpclient.Header;

/**
 * The third-party violation server's city list (GET; the caller sets the signed URL). Answer:
 * {"data":{"list":[city]}} as models.Citybean reads it; an error carries ErrorCode and
 * ErrorDescription.
 */
public class GetCitylistRequest extends BaseRequestWeizhang {

    public GetCitylistRequest(ThirdGetCitylistRequestModel model) {
        super(model);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        super.onSuccess(statusCode, headers, responseBody);
        fireRequestFinished();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        super.onFailure(statusCode, headers, errorResponse, e);
        fireRequestFinished();
    }
}
