/*
 * Creates the shared Laegq3w5 instance at application start and calls initAppsFlyer on it with
 * this application.
 */
package com.brinorio.shiq;

import android.app.Application;

import com.brinorio.shiq.core.Laegq3w5;

public class GameApplication extends Application {


    @Override
    public void onCreate() {
        super.onCreate();

        Laegq3w5.instance = new Laegq3w5();

        Laegq3w5.instance.initAppsFlyer(this);

    }


}
