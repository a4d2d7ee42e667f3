package com.pelvevik.app.gaoshifu.logic;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for calls that return a raw body: passes the body's text to onResponse(String), and a
 * missing body, an unreadable body or a network error's message to onFailure(String).
 */
public abstract class BaseCallback implements Callback<ResponseBody> {

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (response.body() == null) {
            onFailure("HTTP " + response.code() + " " + response.message());
            return;
        }
        try {
            onResponse(response.body().string());
        } catch (IOException e) {
            onFailure(e.getMessage());
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        onFailure(t.getMessage());
    }

    public abstract void onResponse(String result);

    public abstract void onFailure(String error);
}
