/*
 * Stand-in for DJI's com.secneo.sdk.Helper, which only the newer DJI SDK AARs ship. The DJI SDK
 * this build uses (dji-sdk 4.3.2) needs no class loading step, so install has nothing to do.
 */
package com.secneo.sdk;

import android.app.Application;

public class Helper {

    public static void install(Application application) {
    }
}
