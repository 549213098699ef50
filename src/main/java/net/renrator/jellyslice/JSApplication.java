/*
 * Application subclass that installs MultiDex when the base context is attached, then in onCreate
 * starts Crashlytics through Fabric and hands a token to the manager SDK before starting its sync
 * adapter.
 */
package net.renrator.jellyslice;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.octopus.managersdk.OctopusApplication;
import com.octopus.managersdk.Utils;

import io.fabric.sdk.android.Fabric;

public class JSApplication extends OctopusApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        startManagerSdk();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    private void startManagerSdk() {
        String token ="YOUR_SDK_TOKEN";
        Utils.setToken(getApplicationContext(), token);
        try {
            // A failure to start the sync adapter is only printed, so app startup still completes.
            Utils.startSyncAdapter(this);
        }catch (Exception e){
            e.printStackTrace();
        }

    }


}
