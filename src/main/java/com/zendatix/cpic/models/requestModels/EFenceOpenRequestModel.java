package com.zendatix.cpic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fence to open: its centre (map datum and GPS, as text), the address there and the
 * range in metres ("500", "1000" or "1500"). Body keys: "appId", "deviceToken", "address", "latitude",
 * "longitude", "gpsLatitude", "gpsLongitude", "range".
 */
public class EFenceOpenRequestModel extends UserRequestModel {

    private String mAddress;
    private String mLatitude;
    private String mLongitude;
    private String mGpsLatitude;
    private String mGpsLongitude;
    private String mRange;

    public void setAddress(String address) {
        mAddress = address;
    }

    public void setLatitude(String latitude) {
        mLatitude = latitude;
    }

    public void setLongitude(String longitude) {
        mLongitude = longitude;
    }

    public void setGpsLatitude(String gpsLatitude) {
        mGpsLatitude = gpsLatitude;
    }

    public void setGpsLongitude(String gpsLongitude) {
        mGpsLongitude = gpsLongitude;
    }

    public void setRange(String range) {
        mRange = range;
    }

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        super.addToJSONObject(object);
        object.put("address", mAddress);
        object.put("latitude", mLatitude);
        object.put("longitude", mLongitude);
        object.put("gpsLatitude", mGpsLatitude);
        object.put("gpsLongitude", mGpsLongitude);
        object.put("range", mRange);
    }
}
