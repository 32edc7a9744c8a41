/*
 * Drives MainActivity's navigation through the drawer menu and the toolbar, and checks which
 * fragment fills content_frame. The Config tests change the multicast IP and the address style,
 * then check both the stored value read through UISupport and its effect on the main screen's
 * hint. The backend test runs both the gateway and the backend: connecting makes the app post to
 * the backend, and the request line the backend prints is parsed as JSON. The promo test uses
 * Robolectric's package manager to decide between the store link and the web page.
 */
package com.pelvotec.basicknx;

import static com.pelvotec.basicknx.AppDriver.connect;
import static com.pelvotec.basicknx.AppDriver.dialogMessage;
import static com.pelvotec.basicknx.AppDriver.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.pelvotec.basicknx.activity.MainActivity;
import com.pelvotec.basicknx.view.ConfigFragment;
import com.pelvotec.basicknx.view.InfoFragment;
import com.pelvotec.basicknx.view.MainFragment;
import com.pelvotec.knxcore.support.UISupport;
import com.pelvotec.knxcore.volley.RequestManager;

import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Navigation, Config, Info, the backend report and the promo banner through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * performIdentifierAction runs the same handler a tap on the item would. Idling then runs the
     * queued fragment transaction, so shown sees the new screen.
     */
    private static void select(MainActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String storedIp() {
        return UISupport.getInstance().getUserConfigMulticastIP(RuntimeEnvironment.getApplication());
    }

    @Test
    public void drawerItemsAndToolbarConfigItemSwapTheScreen() {
        MainActivity activity = AppDriver.start();

        select(activity, R.id.nav_config);
        assertTrue(shown(activity) instanceof ConfigFragment);
        select(activity, R.id.nav_info);
        assertTrue(shown(activity) instanceof InfoFragment);
        // isShown needs the view to be attached and visible up its tree, not merely created.
        assertTrue(shown(activity).getView().isShown());
        select(activity, R.id.nav_main);
        assertTrue(shown(activity) instanceof MainFragment);

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_config));
        toolbar.getMenu().performIdentifierAction(R.id.action_config, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof ConfigFragment);
    }

    @Test
    public void backClosesAnOpenDrawer() {
        MainActivity activity = AppDriver.start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is fully open at once.
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();

        activity.onBackPressed();
        // The drawer slides shut on draw passes, which nothing runs here but these frames.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // At most 60 frames of 16 ms each, about one second, and the loop stops as soon as the
        // drawer reports closed.
        for (int frame = 0; frame < 60 && drawer.isDrawerOpen(GravityCompat.START); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }

        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The back press went to the drawer, so the activity is not finishing.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void configShowsStoredValuesResetsTheIpAndSavesOnLeaving() {
        MainActivity activity = AppDriver.start();
        select(activity, R.id.nav_config);
        EditText ip = activity.findViewById(R.id.multicast_ip);
        assertEquals("224.0.23.12", ip.getText().toString());
        assertTrue(((RadioButton) activity.findViewById(R.id.type_three_levels)).isChecked());

        ip.setText("239.1.2.3");
        ((RadioButton) activity.findViewById(R.id.type_two_levels)).setChecked(true);
        // Leaving Config saves it. Switching to Main stores the IP and the two-level style, and
        // the main screen's hint becomes "Max 31/2047", the top of that style's range.
        select(activity, R.id.nav_main);
        assertEquals("239.1.2.3", storedIp());
        assertEquals("Max 31/2047", ((EditText) activity.findViewById(R.id.group_address)).getHint().toString());

        select(activity, R.id.nav_config);
        ip = activity.findViewById(R.id.multicast_ip);
        assertEquals("239.1.2.3", ip.getText().toString());
        assertTrue(((RadioButton) activity.findViewById(R.id.type_two_levels)).isChecked());
        activity.findViewById(R.id.tipical_ip).performClick();
        assertEquals("224.0.23.12", ip.getText().toString());
    }

    @Test
    public void nonMulticastIpShowsDialogAndSavesTheTypicalIp() {
        MainActivity activity = AppDriver.start();
        select(activity, R.id.nav_config);

        ((EditText) activity.findViewById(R.id.multicast_ip)).setText("192.168.1.20");
        select(activity, R.id.nav_info);

        assertEquals(activity.getString(R.string.txt_description_not_multicast_ip), dialogMessage());
        assertEquals("224.0.23.12", storedIp());
    }

    @Test
    public void whileConnectedTheIpIsLocked() throws Exception {
        try (StandIn gateway = StandIn.gateway()) {
            MainActivity activity = AppDriver.start();
            connect(activity);

            select(activity, R.id.nav_config);

            // While connected, both the IP field and its reset button are disabled.
            assertFalse(activity.findViewById(R.id.multicast_ip).isEnabled());
            assertFalse(activity.findViewById(R.id.tipical_ip).isEnabled());
        }
    }

    @Test
    public void connectPostsTheDescriptionToTheBackend() throws Exception {
        // A zone where it is now fifteen o'clock, which the date must write as 15.
        TimeZone zone = TimeZone.getDefault();
        // This offset makes the local hour 15. At UTC hour 9, floorMod(15 - 9 + 12, 24) - 12 = 18
        // - 12 = 6, so UTC+6 reads 15. At UTC hour 3, floorMod(24, 24) - 12 = -12. The +12/-12
        // keeps the offset within -12..+11.
        int offset = Math.floorMod(15 - LocalTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
        try (StandIn gateway = StandIn.gateway(); StandIn backend = StandIn.backend()) {
            MainActivity activity = AppDriver.start();
            connect(activity);

            String path = "POST /basicknx/rest/send_data ";
            runUntil("the backend's POST", () -> backend.count(path) == 1);
            // A collection while the request is under way must not lose the answer.
            System.gc();
            String line = backend.lines().stream().filter(l -> l.startsWith(path)).findFirst().get();
            JSONObject posted = new JSONObject(line.substring(path.length()));
            // Checks the two-digit day, month, hour, minute and second fields. Hour 16 is also
            // allowed, because the hour may roll over between setting the zone and the post.
            assertTrue(posted.getString("date").matches("\\d{2}-\\d{2}-\\d{4} 1[56]:\\d{2}:\\d{2}"));
            assertEquals(Build.MODEL, posted.getString("device"));
            assertTrue(posted.getString("description_data").startsWith("06100204"));
            // RequestManager logs the backend's answer, and the test waits for an onResponse
            // message that contains "received".
            runUntil("the logged answer", () -> ShadowLog.getLogsForTag(RequestManager.class.getSimpleName()).stream()
                    .anyMatch(log -> log.msg.contains("onResponse") && log.msg.contains("\"received\"")));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void promoBannerOpensTheStoreElseItsWebPage() {
        MainActivity activity = AppDriver.start();

        activity.findViewById(R.id.easy_knx_lite).performClick();
        // With activity checks off, Robolectric records the started intent without resolving it,
        // so the market URI is what was started.
        assertEquals(Uri.parse("market://details?id=com.pelvotec.easyknx.lite"), shadowOf(activity).getNextStartedActivity().getData());

        // No store app: only a browser handles the https page.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.pelvotec.easyknx.lite"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With checks on, starting an intent that nothing resolves throws. The market link now
        // fails, and the app falls back to the https page, which only the registered browser
        // resolves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.easy_knx_lite).performClick();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }
}
