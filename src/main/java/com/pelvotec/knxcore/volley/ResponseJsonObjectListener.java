/*
 * Adapts Volley's JSON-object success callback to JsonObjectResponseListener.onSuccess. The target
 * is referenced weakly, so if it is garbage collected before the response arrives, the response is
 * ignored and nothing is called.
 */
package com.pelvotec.knxcore.volley;

import com.android.volley.Response;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

class ResponseJsonObjectListener implements Response.Listener<JSONObject> {
    private final WeakReference<JsonObjectResponseListener> mListener;

    @Override
    public void onResponse(JSONObject jsonObject) {
        JsonObjectResponseListener responseListener = this.mListener.get();
        if (responseListener != null) {
            responseListener.onSuccess(jsonObject);
        }
    }

    ResponseJsonObjectListener(JsonObjectResponseListener responseListener) {
        this.mListener = new WeakReference<>(responseListener);
    }
}
