/*
 * Prepares the application process. attachBaseContext sets up class loading and hands the context
 * to GroundStationManager, and onCreate then initialises the manager instance and afterwards the
 * transmission chain.
 */
package com.fenvara.GroundStation;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.secneo.sdk.Helper;

public class MApplication extends Application {

    private GroundStationManager mGroundStationManager;

    @Override
    protected void attachBaseContext(Context paramContext) {
        super.attachBaseContext(paramContext);
        // MultiDex is installed only below API level Q. Helper.install runs after that on every
        // version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            MultiDex.install(this);
        }
        Helper.install(MApplication.this);

        if (mGroundStationManager == null) {

            mGroundStationManager = new GroundStationManager();
        }


        // attachBaseContext runs before onCreate, so the static context is already set when
        // initialize and initTransmissionChain run.
        GroundStationManager.setContext(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if(mGroundStationManager != null){
            // initialize runs before the transmission chain is set up.
            mGroundStationManager.initialize();
        }

        GroundStationManager.initTransmissionChain();
    }
}
