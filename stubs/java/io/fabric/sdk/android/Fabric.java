// Stand-in for the Fabric SDK, which no registry serves. with() only logs the kits it is given;
// there is no crash-reporting service behind it.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Crashlytics... kits) {
        Log.i("Fabric", "stand-in: " + kits.length + " kit(s) for " + context.getPackageName() + ", nothing is reported");
    }
}
