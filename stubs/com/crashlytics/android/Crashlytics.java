/*
 * Stand-in for the crash reporting kit: it reports nothing anywhere.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Fabric;

public class Crashlytics extends Fabric.Kit {
}
