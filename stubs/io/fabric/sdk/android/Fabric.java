/*
 * Stand-in for the crash service's start-up: it only logs the kits it is given and sends nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static class Kit {
    }

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.d("Fabric", "kit " + kit.getClass().getSimpleName());
        }
    }
}
