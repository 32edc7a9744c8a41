package com.pelvotec.basicknx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelvotec.basicknx.activity.MainActivity;
import com.pelvotec.basicknx.view.MainFragment;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, not a test: runs MainActivity under Robolectric, its Android host here, in the
 * private network with the gateway and backend stand-ins. The main looper runs in step with the
 * clock for app.seconds (20 by default); app.taps names views to tap, one a second (for example
 * button_connect). Each status the app shows is printed, and at the end the screen is drawn to
 * target/basicknx-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void run() throws Exception {
        long seconds = Long.getLong("app.seconds", 20);
        String taps = System.getProperty("app.taps", "");
        String[] viewsToTap = taps.isEmpty() ? new String[0] : taps.split(",");
        try (StandIn gateway = StandIn.gateway(); StandIn backend = StandIn.backend()) {
            MainActivity activity = AppDriver.start();
            long start = System.currentTimeMillis();
            long looperMillis = 0;
            int tapped = 0;
            String shown = null;
            for (long elapsed = 0; elapsed < seconds * 1000; elapsed = System.currentTimeMillis() - start) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsed - looperMillis));
                looperMillis = elapsed;
                if (tapped < viewsToTap.length && elapsed >= (tapped + 1) * 1000L) {
                    String name = viewsToTap[tapped++].trim();
                    System.out.println("tap: " + name);
                    activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName())).performClick();
                }
                String status = screen(activity);
                if (!status.equals(shown)) {
                    System.out.println("status: " + status);
                    shown = status;
                }
                Thread.sleep(10);
            }
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/basicknx-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: target/basicknx-screen.png");
        }
    }

    /** What the screen shows: the main screen's button and status image, or the screen's name, and a dialog. */
    private static String screen(MainActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        String status = fragment == null ? "none" : fragment.getClass().getSimpleName();
        if (fragment instanceof MainFragment && fragment.getView() != null) {
            ImageView image = fragment.getView().findViewById(R.id.image_status);
            Button connect = fragment.getView().findViewById(R.id.button_connect);
            status = "image " + activity.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId())
                    + ", button '" + connect.getText() + "'" + (connect.isEnabled() ? "" : " (disabled)");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            status += ", dialog '" + ((TextView) dialog.findViewById(android.R.id.message)).getText() + "'";
        }
        return status;
    }
}
