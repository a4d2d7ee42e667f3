package com.pelvevik.app.gaoshifu;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

import cn.sharesdk.framework.ShareSDK;

/**
 * Starts Fresco before any screen loads an image, and ShareSDK before any sign-in.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        ShareSDK.initSDK(this);
    }
}
