/*
 * Callback contract: a typed result on success, or a Volley error.
 */
package com.pelvotec.knxcore.volley;

import com.android.volley.VolleyError;

interface IResponseListener<T> {
    public void onSuccess(T response);


    public void onFailure(VolleyError volleyErrorLocal);
}
