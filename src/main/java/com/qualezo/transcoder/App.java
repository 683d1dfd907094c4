/*
 * Application subclass whose startup runs only the platform's default initialization.
 */
package com.qualezo.transcoder;

import android.app.Application;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
