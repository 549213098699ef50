// Stand-in for the crash-reporting service, which no registry serves: it records and logs the kits it starts.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {
    public static final List<Kit> kits = new ArrayList<>();

    /**
     * This starts no kit, unlike the real Fabric.with, which initializes each one.
     */
    public static void with(Context context, Kit... started) {
        kits.addAll(Arrays.asList(started));
        Log.d("Fabric", "started " + Arrays.toString(started));
    }
}
