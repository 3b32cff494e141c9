/*
 * Application subclass whose onCreate only calls the superclass.
 */
package com.fenretro.oamobile;

import android.app.Application;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
