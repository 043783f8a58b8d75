/*
 * Application subclass whose startup adds nothing beyond the default Application.onCreate.
 */
package com.briroto.videoeffect;

import android.app.Application;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
