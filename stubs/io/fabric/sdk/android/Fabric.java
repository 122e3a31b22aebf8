/*
 * Stand-in for the crash-reporting framework's start call, Fabric.with(Context, kit). There is
 * no report server here: it keeps the kits it was started with.
 */
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

public class Fabric {

    /** The kits started so far. */
    public static final List<Object> kits = new ArrayList<>();

    public static synchronized void with(Context context, Crashlytics kit) {
        // Only records the kit, unlike Fabric, which also starts it.
        kits.add(kit);
    }
}
