package com.zendatix.cpic.models.requestModels;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One finished journey to upload: its points in journey order and the minutes the server trims
 * from it. Kept in CentralService's pending queue (a serialized file) until the upload succeeds.
 * Body keys: "appId", "minsToTrim", "mobileTelemetry" (array of MobileTelemetryRequestModel
 * objects).
 */
public class ProcessJourneyRequestModel extends BaseRequestModel {

    private static final long serialVersionUID = 1L;

    private int mAppId;
    private Integer mMinsToTrim;
    private ArrayList<MobileTelemetryRequestModel> mMobileTelemetry = new ArrayList<>();

    public void setappId(int appId) {
        mAppId = appId;
    }

    public void setMinsToTrim(Integer minsToTrim) {
        mMinsToTrim = minsToTrim;
    }

    public void setMobileTelemetry(ArrayList<MobileTelemetryRequestModel> mobileTelemetry) {
        mMobileTelemetry = mobileTelemetry;
    }

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        object.put("appId", mAppId);
        object.put("minsToTrim", mMinsToTrim);
        JSONArray points = new JSONArray();
        for (MobileTelemetryRequestModel point : mMobileTelemetry) {
            JSONObject json = new JSONObject();
            point.addToJSONObject(json);
            points.put(json);
        }
        object.put("mobileTelemetry", points);
    }
}
