package com.melvenix.android.config;

import android.app.Application;
import android.content.Context;

import com.galvonex.android.service.RuntimeProvider;
import com.galvonex.attendance.module.SAttendDataProvider;

import bg.ServiceManager;

/**
 * The app's start: holds the application context and registers the service providers.
 */
public class MelvenixApplication extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        ServiceManager.getInstance().register(this, new SAttendDataProvider());
        ServiceManager.getInstance().register(this, new RuntimeProvider());
    }
}
