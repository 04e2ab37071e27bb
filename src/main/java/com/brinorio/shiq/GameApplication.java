package com.brinorio.shiq;

import android.app.Application;

import com.brinorio.shiq.core.GameSdkHandler;

public class GameApplication extends Application {


    @Override
    public void onCreate() {
        super.onCreate();

        // Created in Application.onCreate so the handler exists before any activity starts.
        GameSdkHandler.instance = new GameSdkHandler();

        GameSdkHandler.instance.initAppsFlyer(this);

    }


}
