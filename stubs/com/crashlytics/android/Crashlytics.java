// Stand-in for the crash-reporting kit, which no registry serves.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * This kit is empty and starts no crash handler, unlike the real Crashlytics kit.
 */
public class Crashlytics extends Kit {
}
