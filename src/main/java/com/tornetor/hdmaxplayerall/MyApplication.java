package com.tornetor.hdmaxplayerall;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.facebook.ads.AudienceNetworkAds;

/**
 * The application class runs attachBaseContext before onCreate, so MultiDex.install runs before the ad SDK
 * starts.
 */
public class MyApplication extends MultiDexApplication {
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // The ad SDK starts here, before any activity is created.
        AudienceNetworkAds.initialize(this); // Facebook Audience Network SDK init
    }
}
