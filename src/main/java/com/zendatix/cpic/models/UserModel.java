/*
 * Keeps the user's profile as a single lazily created instance that is saved and loaded through
 * BaseModel's save and load under USER_FILENAME. getInstance creates and loads it on first use,
 * and parseLoadedObject copies fields from a loaded UserModel into this one. Every load posts a
 * UserDetailsUpdatedEvent on the default EventBus. logout replaces the instance with a new empty
 * one, saves it, then loads it back. Name getters substitute "" for values Helpers.isEmpty treats
 * as empty, and formattedAddress and getFullName join the stored parts for display.
 */
package com.zendatix.cpic.models;

import com.zendatix.cpic.events.UserDetailsUpdatedEvent;
import com.zendatix.cpic.utilities.Helpers;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;

public class UserModel extends BaseModel {

    /**
     * Given to BaseModel through setFilename in the constructor, so every instance, including the
     * one logout creates, uses the same file.
     */
    private static final String USER_FILENAME = "user.sdf";

    private String mSecretKey = "";

    private String mUsername;

    private String mFirstName;

    private String mLastName;

    private String mGender;

    private String mPostcode;

    private String mTimezone;

    private String mCulture;

    private String mCarType;

    private String mNotifyuser;

    private Date mDateOfBirth;

    private String mImageUrl;

    private Date mCreatedDate;

    private String mAddress;

    private String mDeviceIMEI;

    private String mDeviceToken;

    private int mAppId;

    private String areaName;


    /**
     * Stays 0 until it is set or copied from a loaded model.
     */
    private int areaCode = 0;

    private int mAgeDemographic;

    private int mGenderDemographic;

    private int mLocationDemographic;

    private int mCarTypeDemographic;

    /**
     * Assigned only by getInstance and logout, because the constructor is private.
     */
    private static UserModel sInstance;

    private String mOBDid;

    private UserModel() {
        super();
        this.setFilename(USER_FILENAME);
    }

    /**
     * Synchronized so that concurrent first calls cannot each build and load their own instance.
     * The first call also posts the event from load.
     */
    public static synchronized UserModel getInstance() {
        if (sInstance == null) {
            sInstance = new UserModel();
            sInstance.load();
        }
        return sInstance;
    }

    @Override
    public void parseLoadedObject(BaseModel model) {
        // The argument must be a UserModel or the cast throws ClassCastException. The four
        // demographic ints are not copied, so after a load they keep the values this instance
        // already held.
        UserModel userModel = (UserModel) model;

        mSecretKey = userModel.getSecretKey();
        mUsername = userModel.getUsername();
        mFirstName = userModel.getFirstName();
        mLastName = userModel.getLastName();
        mGender = userModel.getGender();
        mAddress = userModel.getAddress();
        mPostcode = userModel.getPostcode();
        mTimezone = userModel.getTimezone();
        mCulture = userModel.getCulture();
        mCarType = userModel.getCarType();
        mNotifyuser = userModel.getNotifyuser();
        mDateOfBirth = userModel.getDateOfBirth();
        mImageUrl = userModel.getImageUrl();
        mCreatedDate = userModel.getCreatedDate();
        mDeviceIMEI = userModel.getDeviceIMEI();
        mDeviceToken = userModel.getmDeviceToken();
        mAppId = userModel.getmAppId();
        areaCode = userModel.getAreaCode();
        areaName = userModel.getAreaName();
        mOBDid = userModel.getmOBDid();
    }

    public String getmOBDid() {
        return mOBDid;
    }

    public void setmOBDid(String mOBDid) {
        this.mOBDid = mOBDid;
    }

    public int getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(int areaCode) {
        this.areaCode = areaCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public int getmAppId() {
        return mAppId;
    }

    public void setmAppId(int mAppId) {
        this.mAppId = mAppId;
    }

    public String getmDeviceToken() {
        return mDeviceToken;
    }

    public void setmDeviceToken(String mDeviceToken) {
        this.mDeviceToken = mDeviceToken;
    }
     
    public String getSecretKey() {
        return mSecretKey;
    }

    public void setSecretKey(String secretKey) {
        mSecretKey = secretKey;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    /**
     * Returns "" in place of a value that Helpers.isEmpty treats as empty; getLastName does the
     * same for the last name.
     */
    public String getFirstName() {
        return Helpers.isEmpty(mFirstName) ? "" : mFirstName;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public String getLastName() {
        return Helpers.isEmpty(mLastName) ? "" : mLastName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public String getGender() {
        return mGender;
    }

    public void setGender(String gender) {
        mGender = gender;
    }

    public String getPostcode() {
        return mPostcode;
    }

    public void setPostcode(String postcode) {
        mPostcode = postcode;
    }

    public String getTimezone() {
        return mTimezone;
    }

    public void setTimezone(String timezone) {
        mTimezone = timezone;
    }

    public String getCulture() {
        return mCulture;
    }

    public void setCulture(String culture) {
        mCulture = culture;
    }

    public String getCarType() {
        return mCarType;
    }

    public void setCarType(String carType) {
        mCarType = carType;
    }

    public String getNotifyuser() {
        return mNotifyuser;
    }

    public void setNotifyuser(String notifyuser) {
        mNotifyuser = notifyuser;
    }

    public Date getDateOfBirth() {
        return mDateOfBirth;
    }

    public void setDateOfBirth(Date dateOfBirth) {
        mDateOfBirth = dateOfBirth;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    /**
     * Always returns false, whatever the stored fields hold.
     */
    public boolean requiresConfiguration() {
        return false;
    }

    public String getAddress() {
        return this.mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    /**
     * Builds a new instance with default fields, saves it over the stored user and loads it back,
     * which posts UserDetailsUpdatedEvent. References obtained from getInstance earlier still
     * point at the old object.
     */
    public void logout() {
        sInstance = new UserModel();
        sInstance.save();
        sInstance.load();
    }
    /**
     * Posts the event only after BaseModel's load returns; this runs on the first getInstance call
     * and in logout.
     */
    @Override
    public void load() {
        super.load();
        EventBus.getDefault().post(new UserDetailsUpdatedEvent());
    }

    /**
     * Reads the singleton rather than this instance. The non-empty address and postcode are
     * collected in that order and joined by Helpers.joinWithString with a newline separator, so
     * with an empty address only the postcode is passed.
     */
    public String formattedAddress() {
        ArrayList<String> components = new ArrayList<>();
        if (!Helpers.isEmpty(UserModel.getInstance().getAddress())) {
            components.add(UserModel.getInstance().getAddress());
        }
        if (!Helpers.isEmpty(UserModel.getInstance().getPostcode())) {
            components.add(UserModel.getInstance().getPostcode());
        }
        String addressString = Helpers.joinWithString(components, "\n");
        // Returns "" instead of null when the joined result is one that Helpers.isEmpty treats as
        // empty.
        if (Helpers.isEmpty(addressString)) {
            addressString = "";
        }
        return addressString;
    }

    public int getAgeDemographic() {
        return mAgeDemographic;
    }

    public void setAgeDemographic(int mAgeDemographic) {
        this.mAgeDemographic = mAgeDemographic;
    }

    public int getGenderDemographic() {
        return mGenderDemographic;
    }

    public void setGenderDemographic(int mGenderDemographic) {
        this.mGenderDemographic = mGenderDemographic;
    }

    public int getLocationDemographic() {
        return mLocationDemographic;
    }

    public void setLocationDemographic(int mLocationDemographic) {
        this.mLocationDemographic = mLocationDemographic;
    }

    public int getCarTypeDemographic() {
        return mCarTypeDemographic;
    }

    public void setCarTypeDemographic(int mCarTypeDemographic) {
        this.mCarTypeDemographic = mCarTypeDemographic;
    }

    /**
     * Each non-empty part is added, with a space after the first name, and trim removes that space
     * when the last name is missing. "Ann" and "Lee" give "Ann Lee", while "Ann" alone gives
     * "Ann".
     */
    public String getFullName() {
        String fullName = "";
        if (!Helpers.isEmpty(mFirstName)) {
            fullName += mFirstName + " ";
        }
        if (!Helpers.isEmpty(mLastName)) {
            fullName += mLastName;
        }

        return fullName.trim();
    }

    public Date getCreatedDate() {
        return mCreatedDate;
    }

    public void setCreatedDate(Date mCreatedDate) {
        this.mCreatedDate = mCreatedDate;
    }

    public String getDeviceIMEI() {
        return mDeviceIMEI;
    }

    public void setDeviceIMEI(String deviceIMEI) {
        this.mDeviceIMEI = deviceIMEI;
    }
}
