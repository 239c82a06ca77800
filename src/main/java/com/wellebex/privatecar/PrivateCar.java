/*
 * Starts crash reporting through Fabric with Crashlytics, then initializes the Facebook SDK, when
 * the application process is created.
 */
package com.wellebex.privatecar;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;

import io.fabric.sdk.android.Fabric;

public class PrivateCar extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        FacebookSdk.sdkInitialize(getApplicationContext());
    }
}
