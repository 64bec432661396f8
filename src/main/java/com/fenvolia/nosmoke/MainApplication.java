package com.fenvolia.nosmoke;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for the classes that have none of their own, such as
 * PreferenceManager and DBSmokingHelper.getDatabaseFileName().
 */
public class MainApplication extends Application {

    private static Context mContext = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    public static Context getContext() {
        return mContext;
    }
}
