package com.first.shiy.circleweather;

import android.app.Application;
import android.content.Context;

/**
 * The application; it keeps the running instance so that code without a Context can reach
 * resources.
 */
public class App extends Application {
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }
}
