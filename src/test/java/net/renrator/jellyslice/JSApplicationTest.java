/*
 * Checks, under Robolectric, that the app's Application subclass registers the crash-reporting kit
 * and stores the SDK token in the "octopus" preferences.
 */
package net.renrator.jellyslice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JSApplicationTest {
    @Test
    public void startsCrashReportingAndHandsTheSdkItsToken() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof JSApplication);
        // Fabric.kits is a static list that other application starts in the same run may also
        // fill, so only the most recently added kit is checked.
        assertTrue(Fabric.kits.get(Fabric.kits.size() - 1) instanceof Crashlytics);
        assertEquals("YOUR_SDK_TOKEN", app.getSharedPreferences("octopus", Context.MODE_PRIVATE).getString("token", null));
    }
}
