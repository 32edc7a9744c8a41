/*
 * Weak-reference adapter for String responses: Volley's success callback reaches
 * StringResponseListener.onSuccess only while something else still holds the listener strongly.
 */
package com.pelvotec.knxcore.volley;

import java.lang.ref.WeakReference;

class ResponseListener implements com.android.volley.Response.Listener<String> {
    private final WeakReference<StringResponseListener> mListener;

    ResponseListener(StringResponseListener responseListener) {
        this.mListener = new WeakReference<>(responseListener);
    }

    @Override
    public void onResponse(String response) {
        StringResponseListener listener = this.mListener.get();
        if (listener != null) {
            listener.onSuccess(response);
        }
    }
}
