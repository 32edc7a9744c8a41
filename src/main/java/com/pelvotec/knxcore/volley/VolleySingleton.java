/*
 * Keeps one process-wide Volley RequestQueue, built from the Context given to the first
 * initializeVolley call; later calls are ignored. getInstance returns null until that call, so
 * initialization must come before any request is queued. Requests tagged VOLLEY_REQUEST can be
 * cancelled together.
 */
package com.pelvotec.knxcore.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleySingleton {

    static final String VOLLEY_REQUEST = "VOLLEY_REQUEST";
    private RequestQueue mRequestQueue;
    private static VolleySingleton mVolleySingleton;

    private VolleySingleton(Context context){
        mRequestQueue = Volley.newRequestQueue(context);
    }

    public static void initializeVolley(Context context){
        if (mVolleySingleton == null){
            mVolleySingleton = new VolleySingleton(context);
        }
    }

    public static VolleySingleton getInstance(){
        return mVolleySingleton;
    }

    private RequestQueue getRequestQueue(){
        return mRequestQueue;
    }

    void addToRequestQueue(Request request){
        getRequestQueue().add(request);
    }

    public void cancellAllRequest(){
        getRequestQueue().cancelAll(VOLLEY_REQUEST);
    }
}
