/*
 * Posts a small JSON record to KnxValues.SERVER_URL through the shared Volley queue. The record
 * holds a timestamp, the device model and the caller's text. Volley's success and error callbacks
 * pass through weak-reference wrappers to a private listener, which only logs the outcome.
 * VolleySingleton.initializeVolley must have run before sendDataToServer, because sending goes
 * through VolleySingleton.getInstance().
 */
package com.pelvotec.knxcore.volley;

import android.os.Build;
import android.text.format.DateFormat;
import android.util.Log;

import com.android.volley.VolleyError;
import com.pelvotec.knxcore.config.KnxValues;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestManager {
    private static final String TAG = RequestManager.class.getSimpleName();
    private static final String DATE = "date";
    private static final String DEVICE = "device";
    private static final String DESCRIPTION_DATA = "description_data";
    private static final String SPACE = " ";

    private static RequestManager instance;
    // Held here, since the Volley listener wrappers hold it only weakly.
    private final SendDataToServerListener listener = new SendDataToServerListener();

    private RequestManager() {

    }

    /**
     * Lazily creates the single instance on the first call; every later call returns that same
     * object.
     */
    public static RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /**
     * The caller gets no result back, since the response or error only reaches the inner
     * listener's log. The VOLLEY_REQUEST tag lets VolleySingleton.cancellAllRequest drop this
     * request while it is still queued.
     */
    public void sendDataToServer(String data){
        Map<String, Object> params = getParams(data);
        com.android.volley.toolbox.JsonObjectRequest jsObjRequest = new com.android.volley.toolbox.JsonObjectRequest
                (com.android.volley.Request.Method.POST, KnxValues.SERVER_URL, new JSONObject(params), new VolleySupport.JSONObjectListenerInternal(listener), new VolleySupport.ResponseErrorListenerInternal(listener) );

        jsObjRequest.setTag(VolleySingleton.VOLLEY_REQUEST);
        VolleySingleton.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Builds a map with the body keys date, device and description_data; the JSONObject
     * constructor then turns it into the POST body.
     */
    private Map<String, Object> getParams(String data){
        Map<String, Object> params = new HashMap<>();
        // Day and time each read the clock separately and are joined by one space into "dd-MM-yyyy
        // HH:mm:ss".
        params.put(DATE, getCurrentDay() + SPACE + getCurrentTime());
        // Build.MODEL is the device's model string as reported by Android.
        params.put(DEVICE, Build.MODEL);
        params.put(DESCRIPTION_DATA ,data );
        return params;
    }

    private String getCurrentDay(){
        return DateFormat.format("dd-MM-yyyy", new java.util.Date()).toString();
    }


    private String getCurrentTime(){
        return DateFormat.format("HH:mm:ss", new java.util.Date()).toString();
    }

    private class SendDataToServerListener implements JsonObjectResponseListener{

        @Override
        public void onSuccess(JSONObject response) {
            Log.d(TAG, "SendDataToServerListener - onResponse: " + response);
        }
        @Override
        public void onFailure(VolleyError volleyErrorLocal) {
            Log.e(TAG, "SendDataToServerListener - onFailure");
        }
    }
}
