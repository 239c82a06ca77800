package com.wellebex.privatecar;

import a.a.a.a.c;

import android.app.Application;

import com.facebook.k;

public class PrivateCar extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        c.a(this, new com.a.a.a_2());
        k.a(getApplicationContext());
    }
}
