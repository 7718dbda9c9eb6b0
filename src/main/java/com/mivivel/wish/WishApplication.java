package com.mivivel.wish;

import android.app.Application;

/**
 * 应用入口，提供全局 Context
 */
public class WishApplication extends Application {

    private static WishApplication instance;

    public static WishApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
