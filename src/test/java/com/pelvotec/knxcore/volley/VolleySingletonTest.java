/*
 * Robolectric test that queues two GET requests through VolleySingleton, one tagged
 * VolleySingleton.VOLLEY_REQUEST and one tagged "OTHER", then checks that cancellAllRequest
 * cancels only the first.
 */
package com.pelvotec.knxcore.volley;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.pelvotec.knxcore.config.KnxValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VolleySingletonTest {

    @Test
    public void cancelAllCancelsOnlyTheAppsRequests() {
        VolleySingleton.initializeVolley(RuntimeEnvironment.getApplication());
        // The listeners do nothing because the test reads only each request's cancel flag and
        // never a response.
        StringRequest tagged = new StringRequest(Request.Method.GET, KnxValues.SERVER_URL, response -> { }, error -> { });
        tagged.setTag(VolleySingleton.VOLLEY_REQUEST);
        StringRequest other = new StringRequest(Request.Method.GET, KnxValues.SERVER_URL, response -> { }, error -> { });
        // The second tag makes a control request, so a cancel that ignored tags would fail the
        // last assertion.
        other.setTag("OTHER");
        VolleySingleton.getInstance().addToRequestQueue(tagged);
        VolleySingleton.getInstance().addToRequestQueue(other);

        VolleySingleton.getInstance().cancellAllRequest();

        assertTrue(tagged.isCanceled());
        assertFalse(other.isCanceled());
    }
}
