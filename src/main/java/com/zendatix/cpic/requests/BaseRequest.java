package com.zendatix.cpic.requests;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zendatix.cpic.models.UserModel;
import com.zendatix.cpic.models.requestModels.BaseRequestModel;
import com.zendatix.cpic.utilities.Encryption;
import com.zendatix.cpic.utilities.Logger;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call to the app's own server, made with loopj's AsyncHttpClient.
 * <p>
 * Request: HTTP POST to {@link #BASE_URL} + the subclass's path (or the URL given to setUrl), body
 * a JSON object (application/json, UTF-8) filled by the model's addToJSONObject. With
 * setUseEncryption(true) the body also carries "appId" (UserModel.getmAppId()), "timestamp"
 * (seconds since 1970, a number) and "sign" = Encryption.md5(S + "&secret=" + secret), where
 * secret is UserModel.getSecretKey() (never sent) and S is the canonical text of the body without
 * "sign": its keys sorted (String order), each written key=value and joined with '&'. A value is
 * written as: a string as it is; a number as org.json writes it (integral values without ".0");
 * true/false; null; a nested object the same way inside {...}; an array as [v,v,...] with each
 * item written the same way. Example: {"b":"x","a":1,"l":[{"z":2,"y":"q"}]} gives
 * "a=1&b=x&l=[{y=q&z=2}]".
 * <p>
 * Response: a JSON object with "success" (boolean) and, on an error, "errorCode" (int) and
 * "errorMessage" (string). getErrorStatusCode() is -1 when the answer holds no errorCode (no
 * error), the server's errorCode otherwise, and 0 (with a Chinese network-error message) when no
 * JSON object came back (no connection, timeout, a body that is not JSON). getHTTPStatusCode() is 0 when the server was not
 * reached. The RequestHandler is called once per request, on the main looper; cancelRequest()
 * stops that call.
 */
public class BaseRequest {

    public static final String BASE_URL = "http://points.example/api/";
    private static final String TAG = "BaseRequest";
    private static final String NETWORK_ERROR = "网络连接失败，请检查网络后重试";
    /** Connection and response timeout in milliseconds. */
    private static final int TIMEOUT = 15000;

    private final BaseRequestModel mModel;
    private String mUrl;
    private boolean mUseEncryption;
    private RequestHandler mRequestHandler;
    private AsyncHttpClient mClient;

    private int mHTTPStatusCode;
    private String mResponseString;
    private JSONObject mResponseObject;
    private int mErrorStatusCode;
    private String mErrorStatusMessage;

    /**
     * @param path the endpoint below BASE_URL, e.g. "user/login"
     */
    protected BaseRequest(BaseRequestModel model, String path) {
        mModel = model;
        mUrl = BASE_URL + path;
    }

    /** Sends to this absolute URL instead of the subclass's endpoint. */
    public void setUrl(String url) {
        mUrl = url;
    }

    public void setUseEncryption(boolean useEncryption) {
        mUseEncryption = useEncryption;
    }

    public void setRequestHandler(RequestHandler requestHandler) {
        mRequestHandler = requestHandler;
    }

    public void executeRequest(Context context) {
        JSONObject body = new JSONObject();
        try {
            mModel.addToJSONObject(body);
            if (mUseEncryption) {
                UserModel user = UserModel.getInstance();
                body.put("appId", user.getmAppId());
                body.put("timestamp", System.currentTimeMillis() / 1000);
                body.put("sign", Encryption.md5(canonical(body) + "&secret=" + user.getSecretKey()));
            }
        } catch (JSONException e) {
            Logger.LogMessage(TAG, "Cannot build the body: " + e);
            finish(0, null);
            return;
        }
        Logger.LogDebugMessage("mUrl", mUrl);
        mClient = new AsyncHttpClient();
        mClient.setTimeout(TIMEOUT);
        StringEntity entity = new StringEntity(body.toString(), ContentType.APPLICATION_JSON);
        mClient.post(context, mUrl, entity, "application/json",
                new AsyncHttpResponseHandler(Looper.getMainLooper()) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        finish(statusCode, responseBody);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Logger.LogMessage(TAG, "Error with request " + mUrl + ": " + error);
                        finish(statusCode, responseBody);
                    }
                });
    }

    /** Stops the call; the RequestHandler is not called for it. */
    public void cancelRequest() {
        mRequestHandler = null;
        if (mClient != null) {
            mClient.cancelAllRequests(true);
        }
    }

    /** Reads the answer (an error body too, if it is JSON) and calls the RequestHandler. */
    private void finish(int statusCode, byte[] responseBody) {
        mHTTPStatusCode = statusCode;
        mResponseString = responseBody == null ? null : new String(responseBody, Charset.forName("UTF-8"));
        mResponseObject = null;
        if (mResponseString != null) {
            Logger.LogDebugMessage("Request " + getClass().getName(), mResponseString);
            try {
                mResponseObject = new JSONObject(mResponseString);
            } catch (JSONException e) {
                Logger.LogMessage(TAG, "Response is not a JSON object");
            }
        }
        if (mResponseObject == null) {
            mErrorStatusCode = 0;
            mErrorStatusMessage = NETWORK_ERROR;
        } else {
            // As in BaseRequestWeizhang: an absent errorCode becomes -1, which means no error.
            mErrorStatusCode = mResponseObject.optInt("errorCode", -1);
            mErrorStatusMessage = mResponseObject.optString("errorMessage", "");
        }
        if (mRequestHandler != null) {
            try {
                mRequestHandler.requestFinished(this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The signing text of an object: sorted key=value pairs joined with '&' (see class comment).
     * executeRequest calls it before "sign" is added.
     */
    static String canonical(JSONObject object) throws JSONException {
        ArrayList<String> keys = new ArrayList<>();
        for (Iterator<String> it = object.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(key).append('=').append(canonicalValue(object.get(key)));
        }
        return sb.toString();
    }

    private static String canonicalValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return "{" + canonical((JSONObject) value) + "}";
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            StringBuilder sb = new StringBuilder("[");
            for (int i = 0; i < array.length(); i++) {
                sb.append(i > 0 ? "," : "").append(canonicalValue(array.get(i)));
            }
            return sb.append(']').toString();
        }
        if (value instanceof Number) {
            return JSONObject.numberToString((Number) value);
        }
        return String.valueOf(value);
    }

    public JSONObject getResponseObject() {
        return mResponseObject;
    }

    public String getResponseString() {
        return mResponseString;
    }

    public int getHTTPStatusCode() {
        return mHTTPStatusCode;
    }

    public int getErrorStatusCode() {
        return mErrorStatusCode;
    }

    public String getErrorStatusMessage() {
        return mErrorStatusMessage;
    }

    /**
     * The callback interface for when a request finished.
     */
    public interface RequestHandler {
        void requestFinished(BaseRequest request) throws JSONException;
    }
}
