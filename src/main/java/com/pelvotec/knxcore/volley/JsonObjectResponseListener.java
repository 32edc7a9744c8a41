/*
 * Fixes the callback's response type to a JSON object.
 */
package com.pelvotec.knxcore.volley;

import org.json.JSONObject;

interface JsonObjectResponseListener extends IResponseListener<JSONObject> {

}
