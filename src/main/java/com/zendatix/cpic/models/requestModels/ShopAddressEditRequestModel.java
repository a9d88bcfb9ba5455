/*
 * Collects a delivery address through four setters and writes it, after the user's own keys, into
 * the body that addToJSONObject fills.
 */
package com.zendatix.cpic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The delivery address to store. Body keys: "appId", "deviceToken", "address", "tel", "userName",
 * "comment".
 */
public class ShopAddressEditRequestModel extends UserRequestModel {

    private String mAddress;
    private String mTel;
    private String mUserName;
    private String mComment;

    public void setAddress(String address) {
        mAddress = address;
    }

    public void setTel(String tel) {
        mTel = tel;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public void setComment(String comment) {
        mComment = comment;
    }

    @Override
    public void addToJSONObject(JSONObject object) throws JSONException {
        // Adds appId and deviceToken first; without this call the body would carry an address with
        // no user.
        super.addToJSONObject(object);
        // A field whose setter was never called stays null, and org.json's put then leaves its key
        // out.
        object.put("address", mAddress);
        object.put("tel", mTel);
        object.put("userName", mUserName);
        object.put("comment", mComment);
    }
}
