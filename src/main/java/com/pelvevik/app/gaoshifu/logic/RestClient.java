package com.pelvevik.app.gaoshifu.logic;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gives screens the Retrofit ApiService of the app's API host. The service is built once and
 * shared by every instance; replies are handed to the callbacks on the main thread, where they
 * touch views.
 */
public class RestClient {

    public static final String BASE_URL = "http://www.decor-app.example/";

    private static final ApiService API_SERVICE = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor(new Executor() {
                @Override
                public void execute(Runnable command) {
                    new Handler(Looper.getMainLooper()).post(command);
                }
            })
            .build()
            .create(ApiService.class);

    public ApiService getRestService() {
        return API_SERVICE;
    }
}
