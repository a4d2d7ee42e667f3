/*
 * Each instance owns one LocationClient built on the application context, so the client does not
 * keep the creating activity alive. Every method passes its call straight to that client.
 */
package com.pelvevik.app.gaoshifu.service;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Wraps the Baidu LocationClient: set options, register listeners, start and stop locating.
 */
public class LocationService {

    private LocationClient mClient;

    public LocationService(Context context) {
        mClient = new LocationClient(context.getApplicationContext());
    }

    public LocationClientOption getDefaultLocationClientOption() {
        // Returns a fresh option with the library's own defaults; nothing is set on it here.
        return new LocationClientOption();
    }

    public void setLocationOption(LocationClientOption option) {
        mClient.setLocOption(option);
    }

    public void registerListener(BDLocationListener listener) {
        mClient.registerLocationListener(listener);
    }

    public void unregisterListener(BDLocationListener listener) {
        mClient.unRegisterLocationListener(listener);
    }

    public void start() {
        mClient.start();
    }

    public void stop() {
        mClient.stop();
    }
}
