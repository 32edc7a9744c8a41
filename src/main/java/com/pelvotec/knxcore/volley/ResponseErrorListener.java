/*
 * Adapts Volley's error callback to IResponseListener.onFailure. The target is held only through a
 * weak reference, so once it has been collected the error is dropped without any call.
 */
package com.pelvotec.knxcore.volley;

import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

class ResponseErrorListener implements com.android.volley.Response.ErrorListener {
    private final WeakReference<IResponseListener> mListener;

    ResponseErrorListener(IResponseListener responseListener) {
        this.mListener = new WeakReference<>(responseListener);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        IResponseListener listener = this.mListener.get();
        if (listener != null) {
            listener.onFailure(error);
        }
    }
}
