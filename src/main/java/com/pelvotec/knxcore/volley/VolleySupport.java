/*
 * Nested subclasses that only pass their listener to the weak-reference adapters, giving
 * RequestManager named wrapper types for Volley's success and error callbacks without adding
 * behavior.
 */
package com.pelvotec.knxcore.volley;

class VolleySupport {

    static class JSONObjectListenerInternal extends ResponseJsonObjectListener {
        JSONObjectListenerInternal(JsonObjectResponseListener listener) {
            super(listener);
        }
    }

    public static class ResponseListenerInternal extends ResponseListener {
        public ResponseListenerInternal(StringResponseListener listener) {
            super(listener);
        }
    }

    static class ResponseErrorListenerInternal extends ResponseErrorListener {
        ResponseErrorListenerInternal(IResponseListener iResponseListener) {
            super(iResponseListener);
        }
    }

}
