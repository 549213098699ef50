// Stand-in for the manager SDK, which no registry serves: it keeps the token and contacts no server.
package com.octopus.managersdk;

import android.content.Context;
import android.util.Log;

public class Utils {
    public static void setToken(Context context, String token) {
        prefs(context).edit().putString("token", token).apply();
    }

    public static void startSyncAdapter(Context context) {
        Log.d("OctopusSDK", "sync starts for token " + prefs(context).getString("token", null));
    }

    private static android.content.SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("octopus", Context.MODE_PRIVATE);
    }
}
