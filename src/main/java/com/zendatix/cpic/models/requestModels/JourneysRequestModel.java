package com.zendatix.cpic.models.requestModels;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The journey whose events are asked for, named by its start and end time as the journey lists
 * give them. Body keys: "startTime", "endTime" ("yyyy-MM-dd HH:mm:ss"); appId comes with the
 * signing.
 */
public class JourneysRequestModel extends BaseRequestModel {

    private final Date mStartTime;
    private final Date mEndTime;

    public JourneysRequestModel(Date startTime, Date endTime) {
        mStartTime = startTime;
        mEndTime = endTime;
    }

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        object.put("startTime", format.format(mStartTime));
        object.put("endTime", format.format(mEndTime));
    }
}
