package com.tornetor.hdmaxplayerall;

import android.content.Context;

import b.p.a_2;
import b.p.b_2;

import com.facebook.ads.AudienceNetworkAds;

/**
 * The application class runs attachBaseContext before onCreate, so a_2.c runs before the ad SDK
 * starts.
 */
public class MyApplication extends b_2 {
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        a_2.c(this);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // The ad SDK starts here, before any activity is created.
        AudienceNetworkAds.initialize(this); // Facebook Audience Network SDK init
    }
}
