/*
 * Holds one driving journey's summary scores, counts, addresses and times, plus its list of
 * JourneyEventModel events. It is filled either from a server JSON object or from an Android
 * Parcel. populateFromJSON loads the scalar fields and populateFromJSONOnlyEvnet loads the events,
 * and each of them replaces mEvents with a fresh list. writeToParcel and the Parcel constructor
 * must write and read the same fields in the same order so that an instance survives being
 * parcelled. The date methods turn the stored start and end Date into display strings, and an
 * attached ProcessJourneyRequestModel marks the journey as still needing upload.
 */
package com.zendatix.cpic.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendatix.cpic.models.requestModels.ProcessJourneyRequestModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JourneyDetailsModel extends BaseModel implements Parcelable {

    /**
     * Multipliers used by hoursToSeconds and minutesToSeconds.
     */
    private static final int MINUTES_IN_AN_HOUR = 60;
    private static final int SECONDS_IN_A_MINUTE = 60;
    /**
     * Android calls createFromParcel to rebuild a journey from the data written by writeToParcel;
     * newArray only allocates an empty typed array of the requested size.
     */
    public static final Parcelable.Creator<JourneyDetailsModel> CREATOR = new Parcelable.Creator<JourneyDetailsModel>() {
        @Override
        public JourneyDetailsModel createFromParcel(Parcel in) {
            return new JourneyDetailsModel(in);
        }

        @Override
        public JourneyDetailsModel[] newArray(int size) {
            return new JourneyDetailsModel[size];
        }
    };
    /**
     * Starts empty and is replaced, not appended to, by each populate call and by setEvents; the
     * Parcel constructor fills it directly.
     */
    private ArrayList<JourneyEventModel> mEvents = new ArrayList<>();
    private Double mDistanceTravelled;
    private String mDistanceUnits;
    private Integer mRiskScore;
    private Integer mAccelScore;
    private Integer mDecelScore;
    private Integer mSpeedScore;
    private String mIdlingtime;
    private String mStartAddress;
    private String mEndAddress;
    /**
     * Start and end are kept as Date so they can be parcelled as epoch milliseconds and formatted
     * by the readable-date methods.
     */
    private Date mStartTime;
    private Date mEndTime;
    private String mDuration;

    private Double mGiveMoney;
    private String mCeiShi;

    private Integer mNightScore;
    private Integer mAreaScore;
    private Integer mDurationScore;
    private Integer mDistanceScore;
    private Integer mNightFlag;
    private Integer mIntegral;


    private Integer mAccelCount;
    private Integer mDecelCount;
    private Integer mOverSpeedCount;

    /**
     * Not written to the Parcel, so a journey rebuilt through CREATOR always has this set to null
     * and getRequiresUploading returns false.
     */
    private ProcessJourneyRequestModel mProcessJourneyRequestModel;

    /**
     * Leaves every boxed field null and mEvents empty until a populate call or the setters fill
     * them.
     */
    public JourneyDetailsModel() {
        super();
    }

    public JourneyDetailsModel(Parcel in) {
        // Reads the array that writeToParcel writes first; elements that are not JourneyEventModel
        // are dropped instead of causing a failure.
        Object[] objects = in.readArray(JourneyEventModel.class.getClassLoader());
        for (Object o : objects) {
            if (o instanceof JourneyEventModel)
                mEvents.add((JourneyEventModel) o);
        }
        // From here the read order must match writeToParcel one for one; reordering either side
        // shifts every later value into the wrong field.
        mDistanceTravelled = in.readDouble();
        mDistanceUnits = in.readString();
        mRiskScore = in.readInt();
        mAccelScore = in.readInt();
        mDecelScore = in.readInt();
        mSpeedScore = in.readInt();
        mIdlingtime = in.readString();
        mStartAddress = in.readString();
        mEndAddress = in.readString();
        // The longs are epoch milliseconds, as written from getTime().
        mStartTime = new Date(in.readLong());
        mEndTime = new Date(in.readLong());
        mDuration = in.readString();

        mGiveMoney = in.readDouble();
        mCeiShi = in.readString();
        mNightScore = in.readInt();
        mAreaScore = in.readInt();
        mDurationScore = in.readInt();
        mDistanceScore = in.readInt();
        mNightFlag = in.readInt();
        mIntegral = in.readInt();
        mAccelCount = in.readInt();
        mDecelCount = in.readInt();
        mOverSpeedCount = in.readInt();
    }

    public void populateFromJSON(JSONObject object) {
        // The event list is cleared even though this method never adds events. Events come only
        // from populateFromJSONOnlyEvnet, so calling this method after it discards them.
        mEvents = new ArrayList<>();
        try {
            // A missing or wrongly typed key throws JSONException and stops the load here. Fields
            // already assigned keep their new values and all later fields stay unchanged. This
            // method never sets mCeiShi.
            mDistanceTravelled = object.getDouble("distanceTravelled");
            mDistanceUnits = object.getString("distanceUnits");
            mRiskScore = object.getInt("riskScore");
            mAccelScore = object.getInt("accelScore");
            mDecelScore = object.getInt("decelScore");
            mSpeedScore = object.getInt("speedScore");
            mIdlingtime = object.getString("idlingTime");

            mStartAddress = object.getString("startAddress");
            mEndAddress = object.getString("endAddress");

            mGiveMoney = object.getDouble("giveMoney");

            mNightScore = object.getInt("nightScore");
            mAreaScore = object.getInt("areaScore");
            mDurationScore = object.getInt("durationScore");
            mDistanceScore = object.getInt("distanceScore");
            mNightFlag = object.getInt("nightFlag");
            mIntegral = object.getInt("integral");
            mAccelCount = object.getInt("accelCount");
            mDecelCount = object.getInt("decelCount");
            mOverSpeedCount = object.getInt("overSpeedCount");

            String startTimeString = object.getString("startTime");
            String endTimeString = object.getString("endTime");

            // The pattern carries no zone, so the server strings are read in the device's default
            // time zone; a time of 14:05:00 in the string becomes 14:05 local time.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            // If the start time fails to parse, ParseException is thrown and caught below, so
            // neither mEndTime nor mDuration is updated.
            mStartTime = format.parse(startTimeString);
            mEndTime = format.parse(endTimeString);

            mDuration = object.getString("duration");

        } catch (JSONException e) {
            // Errors are only printed, so callers cannot tell a partial load from a full one.
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public void populateFromJSONOnlyEvnet(JSONArray events) {
        // Each call starts a new list, so events from any earlier call are dropped.
        mEvents = new ArrayList<>();
        try {
            // If element i is not a JSON object, the loop stops with events 0 to i-1 kept and the
            // rest skipped.
            for (int i = 0; i < events.length(); i++) {
                JourneyEventModel eventModel = new JourneyEventModel();
                eventModel.populateFromJSON(events.getJSONObject(i));
                mEvents.add(eventModel);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Integer getmAccelCount() {
        return mAccelCount;
    }

    public void setmAccelCount(Integer mAccelCount) {
        this.mAccelCount = mAccelCount;
    }

    public Integer getmDecelCount() {
        return mDecelCount;
    }

    public void setmDecelCount(Integer mDecelCount) {
        this.mDecelCount = mDecelCount;
    }

    public Integer getmIntegral() {
        return mIntegral;
    }

    public void setmIntegral(Integer mIntegral) {
        this.mIntegral = mIntegral;
    }

    public Integer getmNightFlag() {
        return mNightFlag;
    }

    public void setmNightFlag(Integer mNightFlag) {
        this.mNightFlag = mNightFlag;
    }

    public Integer getmDistanceScore() {
        return mDistanceScore;
    }

    public void setmDistanceScore(Integer mDistanceScore) {
        this.mDistanceScore = mDistanceScore;
    }

    public Integer getmDurationScore() {
        return mDurationScore;
    }

    public void setmDurationScore(Integer mDurationScore) {
        this.mDurationScore = mDurationScore;
    }

    public Integer getmAreaScore() {
        return mAreaScore;
    }

    public void setmAreaScore(Integer mAreaScore) {
        this.mAreaScore = mAreaScore;
    }

    public Integer getmNightScore() {
        return mNightScore;
    }

    public void setmNightScore(Integer mNightScore) {
        this.mNightScore = mNightScore;
    }

    public String getmCeiShi() {
        return mCeiShi;
    }

    public void setmCeiShi(String mCeiShi) {
        this.mCeiShi = mCeiShi;
    }

    public Double getmGiveMoney() {
        return mGiveMoney;
    }

    public void setmGiveMoney(Double mGiveMoney) {
        this.mGiveMoney = mGiveMoney;
    }

    public ArrayList<JourneyEventModel> getEvents() {
        return mEvents;
    }

    public void setEvents(ArrayList<JourneyEventModel> events) {
        mEvents = events;
    }

    public Double getDistanceTravelled() {
        return mDistanceTravelled;
    }

    public void setDistanceTravelled(Double distanceTravelled) {
        mDistanceTravelled = distanceTravelled;
    }

    public String getDistanceUnits() {
        return mDistanceUnits;
    }

    public void setDistanceUnits(String distanceUnits) {
        mDistanceUnits = distanceUnits;
    }

    public Integer getRiskScore() {
        return mRiskScore;
    }

    public void setRiskScore(Integer riskScore) {
        mRiskScore = riskScore;
    }

    public Integer getAccelScore() {
        return mAccelScore;
    }

    public void setAccelScore(Integer accelScore) {
        mAccelScore = accelScore;
    }

    public Integer getDecelScore() {
        return mDecelScore;
    }

    public void setDecelScore(Integer decelScore) {
        mDecelScore = decelScore;
    }

    public Integer getSpeedScore() {
        return mSpeedScore;
    }

    public void setSpeedScore(Integer speedScore) {
        mSpeedScore = speedScore;
    }

    public String getIdlingtime() {
        return mIdlingtime;
    }

    public void setIdlingtime(String idlingtime) {
        mIdlingtime = idlingtime;
    }

    public String getStartAddress() {
        return mStartAddress;
    }

    public void setStartAddress(String startAddress) {
        mStartAddress = startAddress;
    }

    /**
     * Puts each comma-separated part on its own line, so "12 Road,Town" becomes "12 Road\nTown".
     * The start address must be non-null, or replace throws NullPointerException.
     */
    public String getFormattedStartAddress() {
        return getStartAddress().replace(",", "\n");
    }

    public String getEndAddress() {
        return mEndAddress;
    }

    public void setEndAddress(String endAddress) {
        mEndAddress = endAddress;
    }

    /**
     * Same splitting as getFormattedStartAddress, applied to the end address.
     */
    public String getFormattedEndAddress() {
        return getEndAddress().replace(",", "\n");
    }

    public Date getStartTime() {
        return mStartTime;
    }

    public void setStartTime(Date startTime) {
        mStartTime = startTime;
    }

    public Date getEndTime() {
        return mEndTime;
    }

    public void setEndTime(Date endTime) {
        mEndTime = endTime;
    }

    public String getDuration() {
        return mDuration;
    }

    public void setDuration(String duration) {
        mDuration = duration;
    }

    /**
     * Formats the start time in UTC, not the device zone that populateFromJSON parsed it in, with
     * day and month names taken from the device locale; mStartTime must be set.
     */
    public String getReadableDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(mStartTime);
    }

    /**
     * Shorthand for the start-time form of the overload below.
     */
    public String getShortStyledReadableDate() {
        return getShortStyledReadableDate(false);
    }

    /**
     * Formats the start time, or the end time when endDate is true, in UTC, as e.g. "2nd Mar
     * 14:05". The month name follows the device locale.
     */
    public String getShortStyledReadableDate(boolean endDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("MMM HH:mm", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String monthYearTime = formatter.format(endDate ? mEndTime : mStartTime);

        // SimpleDateFormat has no ordinal pattern, so the day number is formatted on its own,
        // parsed back to an int and passed through ordinal_suffix_of; "2" becomes "2nd".
        formatter = new SimpleDateFormat("d", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String day = formatter.format(endDate ? mEndTime : mStartTime);
        day = ordinal_suffix_of(Integer.parseInt(day));

        return day + " " + monthYearTime;
    }

    /**
     * Returns the same month-day-time text as getChinaReadableDate for the start time, not the
     * ordinal style.
     */
    public String getStyledReadableDate() {
        return getChinaReadableDate(false);
    }

    /**
     * Unlike the other formatters, no zone is set here, so the time shows in the device's default
     * zone, the zone populateFromJSON parsed it in. Month and day are zero-padded, so day 2 of
     * month 3 at 14:05 reads 03月02日 14:05.
     */
    public String getChinaReadableDate(boolean endDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault());
        return formatter.format(endDate ? mEndTime : mStartTime);
    }

    /**
     * Picks the English suffix from the last digit and treats the teens as exceptions. So 1, 21
     * and 31 get st; 2 and 22 get nd; 3 and 23 get rd; everything else gets th. For 11, j is 1 but
     * k is 11, so it falls through to "11th".
     */
    public String ordinal_suffix_of(int i) {
        int j = i % 10,
                k = i % 100;
        if (j == 1 && k != 11) {
            return i + "st";
        }
        if (j == 2 && k != 12) {
            return i + "nd";
        }
        if (j == 3 && k != 13) {
            return i + "rd";
        }
        return i + "th";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every boxed Double and Integer written below is unboxed, so all of them and both dates
        // must be non-null before parcelling, or a NullPointerException is thrown here.
        dest.writeArray(mEvents.toArray());
        dest.writeDouble(mDistanceTravelled);
        dest.writeString(mDistanceUnits);
        dest.writeInt(mRiskScore);
        dest.writeInt(mAccelScore);
        dest.writeInt(mDecelScore);
        dest.writeInt(mSpeedScore);
        dest.writeString(mIdlingtime);
        dest.writeString(mStartAddress);
        dest.writeString(mEndAddress);
        dest.writeLong(mStartTime.getTime());
        dest.writeLong(mEndTime.getTime());
        dest.writeString(mDuration);

        dest.writeDouble(mGiveMoney);
        dest.writeString(mCeiShi);
        dest.writeInt(mNightScore);
        dest.writeInt(mAreaScore);
        dest.writeInt(mDurationScore);
        dest.writeInt(mDistanceScore);
        dest.writeInt(mNightFlag);
        dest.writeInt(mIntegral);
        dest.writeInt(mAccelCount);
        dest.writeInt(mDecelCount);
        dest.writeInt(mOverSpeedCount);
    }

    /**
     * 2 hours gives 2 × 60 × 60 = 7200 seconds; int arithmetic overflows above about 596,523
     * hours.
     */
    private int hoursToSeconds(int hours) {
        return (hours) * MINUTES_IN_AN_HOUR * SECONDS_IN_A_MINUTE;
    }

    /**
     * 5 minutes gives 5 × 60 = 300 seconds.
     */
    private int minutesToSeconds(int minutes) {
        return (minutes) * SECONDS_IN_A_MINUTE;
    }

    /**
     * True only while a ProcessJourneyRequestModel is attached through the setter; journeys
     * rebuilt from a Parcel never have one.
     */
    public Boolean getRequiresUploading() {
        return (mProcessJourneyRequestModel != null);
    }

    public ProcessJourneyRequestModel getProcessJourneyRequestModel() {
        return mProcessJourneyRequestModel;
    }

    /**
     * Passing null marks the journey as no longer needing upload.
     */
    public void setProcessJourneyRequestModel(ProcessJourneyRequestModel processJourneyRequestModel) {
        mProcessJourneyRequestModel = processJourneyRequestModel;
    }
}
