/*
 * Checks what MainActivity shows straight after AppDriver.start with no gateway. This covers the
 * main fragment under its tag, the labels and enabled state of the buttons, and the status image.
 * The image is identified through the resource id Robolectric recorded when its drawable was
 * created.
 */
package com.pelvotec.basicknx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.pelvotec.basicknx.activity.MainActivity;
import com.pelvotec.basicknx.view.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsDisconnectedOnTheMainScreen() {
        MainActivity activity = AppDriver.start();

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(MainActivity.MAIN_FRAGMENT) instanceof MainFragment);
        assertTrue(activity.findViewById(R.id.button_connect).isEnabled());
        assertEquals("Connect", activity.<android.widget.Button>findViewById(R.id.button_connect).getText().toString());
        assertFalse(activity.findViewById(R.id.button_zero).isEnabled());
        assertFalse(activity.findViewById(R.id.button_one).isEnabled());
        ImageView status = activity.findViewById(R.id.image_status);
        assertEquals(R.drawable.disconnected, shadowOf(status.getDrawable()).getCreatedFromResId());
    }
}
