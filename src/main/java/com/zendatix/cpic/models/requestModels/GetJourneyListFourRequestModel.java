package com.zendatix.cpic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the user's journeys, newest first. Body keys: "appId", "pageNum" (from 1),
 * "pageSize".
 */
public class GetJourneyListFourRequestModel extends UserRequestModel {

    private int mPageNum;
    private int mPageSize;

    public void setPageNum(int pageNum) {
        mPageNum = pageNum;
    }

    public void setPageSize(int pageSize) {
        mPageSize = pageSize;
    }

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        super.addToJSONObject(object);
        object.put("pageNum", mPageNum);
        object.put("pageSize", mPageSize);
    }
}
