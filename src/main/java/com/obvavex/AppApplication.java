/*
 * Publishes the application context and a private preferences store as static fields once onCreate
 * runs, so code without a Context can reach them; loggingEnabled starts true and can change at
 * runtime.
 */
package com.obvavex;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's Application. Holds what AppPrefs and AppUtils read: the preferences that AppPrefs
 * stores to, the application context, and whether AppUtils.logDebug writes anything.
 */
public class AppApplication extends Application {
    public static SharedPreferences preferences;
    public static Context appContext;
    public static boolean loggingEnabled = true;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // The name is the package name plus "_preferences", the same file Android's default shared
        // preferences use.
        preferences = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
    }
}
