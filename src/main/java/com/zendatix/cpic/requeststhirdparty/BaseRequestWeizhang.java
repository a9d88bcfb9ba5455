/*
 * Wraps one HTTP call made with AsyncHttpClient and keeps its outcome in fields that callers read
 * through getters. The caller sets the URL and, optionally, the method and a RequestHandler, then
 * calls executeRequest. The AsyncHttpResponseHandler built in the constructor forwards onSuccess,
 * onFailure and onRetry to this object's public methods of the same names. Those methods store the
 * HTTP status, headers, the UTF-8 body and its parsed JSONObject. On success the body's ErrorCode
 * and ErrorDescription are also copied into the error status fields. The client is only created in
 * executeRequest, so cancelRequest must come after it.
 */
package com.zendatix.cpic.requeststhirdparty;

import android.content.Context;

import com.zendatix.cpic.models.requestModels.BaseRequestModel;
import com.zendatix.cpic.utilities.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequestWeizhang {

    /**
     * Method ids checked in executeRequest: POST sends a POST, and any other value, not just 1,
     * sends a GET.
     */
    public static final int REQUEST_METHOD_GET = 1;
    public static final int REQUEST_METHOD_POST = 2;
    private static final String TAG = "BaseRequest";
    public static boolean mNoConnection = false;
    /**
     * Lets the anonymous handler reach this request's methods, because inside that handler `this`
     * refers to the handler itself.
     */
    private final BaseRequestWeizhang mRequest = this;
    private String mUrl;
    private int mMethod;
    /**
     * Snapshot of mUrl taken at the moment executeRequest runs.
     */
    private String mOriginalURL;
    private String mResponseString;
    private String mErrorResponseString;
    private JSONObject mResponseObject;
    private JSONObject mErrorResponseObject;

    // API Error Handling
    private int mErrorStatusCode;
    /**
     * Both error fields are filled by loadDetailsFromJSONResponse from a successful body, and by
     * nothing else here.
     */
    private String mErrorStatusMessage;

    private Header[] mHeaders;

    private int mResponseStatusCode;
    private String mResponseStatusMessage;
    /**
     * Set from the status passed to onSuccess or onFailure, and set to -1 by onRetry until one of
     * those runs.
     */
    private int mHTTPStatusCode;
    private String mHTTPStatusMessage;
    // AsyncHttpResponse Handler
    AsyncHttpResponseHandler mResponseHandler;
    RequestHandler mRequestHandler;
    private BaseRequestModel mModel;
    AsyncHttpClient mClient;
    /**
     * Milliseconds, applied to each client that executeRequest creates.
     */
    private static int TIMEOUT = 15000;

    public JSONObject getJSONBody() {
        return mJSONBody;
    }

    public void setJSONBody(JSONObject JSONBody) {
        mJSONBody = JSONBody;
    }

    public JSONObject getResponseObject(){
        return mResponseObject;
    }
    public JSONObject getMethodResponseObject(){return null;}

    private JSONObject mJSONBody;

    /**
     * @param model BaseRequestModel, This model should be extended by all models that are involved with Networking.
     */
    public BaseRequestWeizhang(BaseRequestModel model) {
        mModel = model;
        mMethod = REQUEST_METHOD_GET;
        // Built here so the handler already exists when executeRequest hands it to the client.
        setupResponseHandler();
    }

    /**
     * Returns HTTP Status code of the response
     */
    public int getHTTPStatusCode() {
        return mHTTPStatusCode;
    }

    /**
     * Sets HTTP status code of the response
     */
    public void setHTTPStatusCode(int HTTPStatusCode) {
        mHTTPStatusCode = HTTPStatusCode;
    }

    /**
     * Returns HTTP Status message of the response
     */
    public String getHTTPStatusMessage() {
        return mHTTPStatusMessage;
    }

    /**
     * set HTTP Status message of the response
     */
    public void setHTTPStatusMessage(String HTTPStatusMessage) {
        mHTTPStatusMessage = HTTPStatusMessage;
    }

    /**
     * Returns status code of the response
     */
    public int getResponseStatusCode() {
        return mResponseStatusCode;
    }

    /**
     * set Status code of the response
     */
    public void setResponseStatusCode(int responseStatusCode) {
        mResponseStatusCode = responseStatusCode;
    }

    /**
     * get Status message of the response
     */
    public String getResponseStatusMessage() {

        // Any status of 500 or more, e.g. 503, overwrites the stored message with this fixed text
        // on every call, replacing whatever setResponseStatusMessage stored.
        if (mHTTPStatusCode >= 500) {
            mResponseStatusMessage = "We are currently trying to reconnect to our secure server for you. Press OK to continue.";
        }

        return mResponseStatusMessage;
    }

    /**
     * set Status message of the response
     */
    public void setResponseStatusMessage(String responseStatusMessage) {
        mResponseStatusMessage = responseStatusMessage;
    }

    /**
     * Get headers
     *
     * @return headers associated with the request
     */
    public Header[] getHeaders() {
        return mHeaders;
    }

    public String getResponseString() {
        return mResponseString;
    }

    /**
     * @return If an error occurred, it will return the response as a string.
     */
    public String getErrorResponseString() {
        return mErrorResponseString;
    }

    public void setRequestHandler(RequestHandler requestHandler) {
        mRequestHandler = requestHandler;
    }

    public void executeRequest(Context context){
        // A new client is made on every call, so the cancelRequest methods only reach requests
        // started by the latest executeRequest.
        mClient = new AsyncHttpClient();
        mClient.setTimeout(TIMEOUT);
        mOriginalURL = mUrl;
        // The entity stays null, so neither the model nor mJSONBody is sent; only the URL and the
        // JSON content type go out.
        StringEntity se = null;
        Logger.LogDebugMessage("mUrl", mUrl);
        if (mMethod == REQUEST_METHOD_POST) {
            mClient.post(context, mUrl, se, "application/json", mResponseHandler);
        } else {
            mClient.get(context, mUrl, se, "application/json", mResponseHandler);
        }
    }

    /**
     * Creates a JSONObject version of the data model used for the request.
     *
     * @throws JSONException
     */
    public JSONObject processDataModel() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // The model writes its own fields into the empty object; executeRequest does not call this
        // method.
        mModel.addToJSONObject(jsonObject);
        return jsonObject;
    }

    private void setupResponseHandler() {
        mResponseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                mRequest.onSuccess(statusCode, headers, responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                mRequest.onFailure(statusCode, headers, responseBody, error);
            }

            @Override
            public void onRetry(int retryNo) {
                mRequest.onRetry(retryNo);
            }
        };
    }

    public void onRetry(int retryNo) {
        // Marks the status as unknown while the library retries; the next onSuccess or onFailure
        // overwrites it.
        mHTTPStatusCode = -1;
    }

    public String convert(String utfString) {
        StringBuilder sb = new StringBuilder();
        int i = -1;
        int pos = 0;

        while ((i = utfString.indexOf("\\u", pos)) != -1) {
            sb.append(utfString.substring(pos, i));
            // True only when four characters follow the backslash-u, so substring(i + 2, i + 6)
            // stays in range.
            if (i + 5 < utfString.length()) {
                pos = i + 6;
                try {
                    sb.append((char) Integer.parseInt(utfString.substring(i + 2, i + 6), 16));
                } catch (NumberFormatException e) {
                    // not hex digits: keep the backslash-u as plain text
                    sb.append("\\u");
                    pos = i + 2;
                }
            } else {
                // truncated escape: keep it as plain text
                pos = i;
                break;
            }
        }
        // Copies everything after the last handled escape, or the whole string when none is found.
        sb.append(utfString.substring(pos));

        return sb.toString();
    }

    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

        //Update class objects with relevant data

        mHTTPStatusCode = statusCode;
        mHeaders = headers;

        if (responseBody != null) {
            try {
                // If responseBody is null, mResponseString keeps any value from an earlier call,
                // and that value is parsed again below.
                mResponseString = new String(responseBody, "UTF-8");
                Logger.LogDebugMessage("Request " + this.getClass().getName(), mResponseString);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (mResponseString != null) {
            try {
                // A body that is not a JSON object, such as plain text or an array, throws here.
                // mResponseObject then keeps its earlier value and loadDetailsFromJSONResponse is
                // skipped.
                mResponseObject = new JSONObject(mResponseString);
                loadDetailsFromJSONResponse();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Mirrors onSuccess but stores the body in the error fields and does not call
     * loadDetailsFromJSONResponse, so the error status fields are not updated on failure.
     */
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        mHTTPStatusCode = statusCode;
        mHeaders = headers;

        if (errorResponse != null) {
            try {
                mErrorResponseString = new String(errorResponse, "UTF-8");

            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }

        if (mErrorResponseString != null) {
            try {
                mErrorResponseObject = new JSONObject(mErrorResponseString);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }

        }


        if (e != null) {
            Logger.LogMessage(TAG, "Error with request", e);
        }
    }

    /**
     * Must be called by the overridden onSuccess or onFailure of the request handler.
     */
    public void fireRequestFinished() {
        // After a cancelRequest the handler is null, so a late finish is dropped. A JSONException
        // thrown by the handler is caught and only printed.
        if (mRequestHandler != null) {
            try {
                mRequestHandler.requestFinished(this);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    //cancel all requests of this client
    public void cancelRequest(){
        // Clearing the handler first stops a callback that is already running from notifying the
        // caller. mClient is null until executeRequest has run, so calling this earlier throws
        // NullPointerException.
        mRequestHandler = null;
        mClient.cancelAllRequests(true);
    }
    //cancel the requests bound to the given context
    public void cancelRequest(Context context){
        mRequestHandler = null;
        mClient.cancelRequests(context,true);
    }

    /**
     * The callback interface for when a request finished.
     */
    public interface RequestHandler {
        public void requestFinished(BaseRequestWeizhang request) throws JSONException;
    }

    public void loadDetailsFromJSONResponse() {

        if (mResponseObject != null) {
            // optInt gives -1 when ErrorCode is missing or not a number, and optString gives an
            // empty string when ErrorDescription is missing.
            setErrorStatusCode(getResponseObject().optInt("ErrorCode", -1));
            setErrorStatusMessage(getResponseObject().optString("ErrorDescription", ""));
        }

    }

    public void setUrl(String url) {
        mUrl = url;
    }


    //get request method id
    public int getMethod() {
        return mMethod;
    }

    public void setMethod(int method) {
        mMethod = method;
    }

    public String getOriginalURL() {
        return mOriginalURL;
    }

    public void setOriginalURL(String originalURL) {
        mOriginalURL = originalURL;
    }

    public int getErrorStatusCode() {
        return mErrorStatusCode;
    }

    public void setErrorStatusCode(int errorStatusCode) {
        mErrorStatusCode = errorStatusCode;
    }

    public String getErrorStatusMessage() {
        return mErrorStatusMessage;
    }

    public void setErrorStatusMessage(String errorStatusMessage) {
        mErrorStatusMessage = errorStatusMessage;
    }


    private boolean mUseEncryption;

    public boolean isUseEncryption() {
        return mUseEncryption;
    }

    public void setUseEncryption(boolean useEncryption) {
        mUseEncryption = useEncryption;
    }

    public JSONObject getErrorResponseObject() {
        return mErrorResponseObject;
    }
}
