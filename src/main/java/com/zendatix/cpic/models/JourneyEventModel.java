/*
 * Holds one route event of a journey and moves it between JSON, Parcel and Java serialization.
 * populateFromJSON fills the six fields from the server answer. writeToParcel and
 * CREATOR.createFromParcel must write and read those fields in the same order and with the same
 * types, because a Parcel is read by position. mEventType is kept as a String, so any name is
 * accepted, listed in EventType or not.
 */
package com.zendatix.cpic.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One event of a journey's route, as JourneysRequest answers it: "eventType" (an EventType name),
 * "latitude", "longitude" (degrees), "streetAddress", "bearing" (degrees), "eventSpeed" (km/h).
 * Parcelable, since JourneyDetailsModel writes its events with Parcel.writeArray.
 */
public class JourneyEventModel implements Parcelable, Serializable {

    /**
     * A fixed UID keeps stored copies readable after recompiling, as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * eventType carries these names as text, so renaming a constant breaks the match with server
     * values.
     */
    public enum EventType {
        JOURNEY_START_EVENT, JOURNEY_END_EVENT, TIMED_EVENT,
        ACCEL_THRESHOLD_EXCEEDED, MID_ACCEL_EXCEEDED, MAX_ACCEL_EXCEEDED,
        DECEL_THRESHOLD_EXCEEDED, MID_DECELL_EXCEEDED, MAX_DECELL_EXCEEDED,
        OVERSPEED_EVENT
    }

    /**
     * Android finds this public static CREATOR field by name when it rebuilds the object from a
     * Parcel.
     */
    public static final Parcelable.Creator<JourneyEventModel> CREATOR = new Parcelable.Creator<JourneyEventModel>() {
        @Override
        public JourneyEventModel createFromParcel(Parcel in) {
            JourneyEventModel event = new JourneyEventModel();
            // The read order must match writeToParcel exactly: string, three doubles, string, then
            // two doubles. A mismatch reads the wrong bytes into the wrong fields.
            event.mEventType = in.readString();
            event.mLatitude = in.readDouble();
            event.mLongitude = in.readDouble();
            event.mStreetAddress = in.readString();
            event.mBearing = in.readDouble();
            event.mEventSpeed = in.readDouble();
            return event;
        }

        @Override
        public JourneyEventModel[] newArray(int size) {
            // Parcel calls this when it needs a typed array of events.
            return new JourneyEventModel[size];
        }
    };

    private String mEventType;
    private double mLatitude;
    private double mLongitude;
    private String mStreetAddress;
    private double mBearing;
    private double mEventSpeed;

    /** Reads the keys in order; a missing or mistyped key throws and leaves the later ones unset. */
    public void populateFromJSON(JSONObject object) throws JSONException {
        mEventType = object.getString("eventType");
        mLatitude = object.getDouble("latitude");
        mLongitude = object.getDouble("longitude");
        mStreetAddress = object.getString("streetAddress");
        mBearing = object.getDouble("bearing");
        mEventSpeed = object.getDouble("eventSpeed");
    }

    public String getEventType() {
        return mEventType;
    }

    public void setEventType(String eventType) {
        mEventType = eventType;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getStreetAddress() {
        return mStreetAddress;
    }

    public double getBearing() {
        return mBearing;
    }

    public double getEventSpeed() {
        return mEventSpeed;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this write order must be made in createFromParcel too.
        dest.writeString(mEventType);
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeString(mStreetAddress);
        dest.writeDouble(mBearing);
        dest.writeDouble(mEventSpeed);
    }
}
