package com.zendatix.cpic.models.requestModels;

import com.evvirix.socialdriver.journeyapp.JourneyData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One recorded journey point as uploaded, copied from the journey library's JourneyData. Body
 * keys, all strings as recorded: "type" (JourneyData.TYPE_*: "1" fix, "2" high acceleration,
 * "3" first point, "4" last point, "5" high braking), "lat", "lon" (degrees), "speed" (m/s),
 * "bearing" (degrees), "time" (ms since 1970), "value" (peak in g for events).
 */
public class MobileTelemetryRequestModel extends BaseRequestModel {

    private static final long serialVersionUID = 1L;

    private String mType;
    private String mLat;
    private String mLon;
    private String mSpeed;
    private String mBearing;
    private String mTime;
    private String mValue;

    public void populateFromJourneyData(JourneyData data) {
        mType = data.type;
        mLat = data.lat;
        mLon = data.lon;
        mSpeed = data.speed;
        mBearing = data.bearing;
        mTime = data.time;
        mValue = data.value;
    }

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        object.put("type", mType);
        object.put("lat", mLat);
        object.put("lon", mLon);
        object.put("speed", mSpeed);
        object.put("bearing", mBearing);
        object.put("time", mTime);
        object.put("value", mValue);
    }
}
