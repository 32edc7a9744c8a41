/*
 * Fixes the callback's response type to String.
 */
package com.pelvotec.knxcore.volley;

interface StringResponseListener extends IResponseListener<String> {
}
