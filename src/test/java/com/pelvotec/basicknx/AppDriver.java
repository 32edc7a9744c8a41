/*
 * Gives the tests the Android host around MainActivity. start wires KnxReceiverService's binder
 * into Robolectric and then sets up the activity. runUntil and awaitStatus move the main looper
 * forward with the wall clock. connection reads the activity's private Connection, and connect and
 * dialogMessage build on these helpers. Every other helper takes the activity that start returns,
 * so start comes first.
 */
package com.pelvotec.basicknx;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pelvotec.basicknx.activity.MainActivity;
import com.pelvotec.knxcore.connection.Connection;
import com.pelvotec.knxcore.receiver.KnxReceiverService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Does the Android host's part for the tests: binds the service, starts the activity, runs the looper. */
final class AppDriver {
    private AppDriver() {
    }

    static MainActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, KnxReceiverService.class);
        // The binder is registered under the service's component name before the activity is
        // built, so the bind the activity makes during setup gets this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, KnxReceiverService.class),
                Robolectric.setupService(KnxReceiverService.class).onBind(intent));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs queued main-thread work, such as the service-connected callback, before the
        // activity is handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the main looper in step with the clock until the condition holds. */
    static void runUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            // The real sleep lets network and receiver threads progress, and the 10 ms of looper
            // time keeps posted delays in step with that wall time.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    static Connection connection(MainActivity activity) {
        try {
            // A renamed or removed field surfaces as an IllegalStateException that wraps the
            // reflection error.
            Field field = MainActivity.class.getDeclaredField("connection");
            field.setAccessible(true);
            return (Connection) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the looper until the connection reaches the status, then lets the screen show it. */
    static void awaitStatus(MainActivity activity, String status) throws InterruptedException {
        Connection connection = connection(activity);
        runUntil(status, () -> status.equals(connection.getCurrentStatus()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void connect(MainActivity activity) throws Exception {
        activity.findViewById(R.id.button_connect).performClick();
        awaitStatus(activity, "CONNECTED_STATE");
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown or the latest one was dismissed.
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }
}
