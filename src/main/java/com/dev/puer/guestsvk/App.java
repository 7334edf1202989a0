package com.dev.puer.guestsvk;

import android.app.Application;

import com.vk.sdk.VKSdk;

/**
 * Приложение: инициализация VK SDK при старте, как того требует SDK.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        VKSdk.initialize(this);
    }
}
