// Stand-in for the manager SDK's Application, which no registry serves.
package com.octopus.managersdk;

import android.app.Application;

public class OctopusApplication extends Application {
}
