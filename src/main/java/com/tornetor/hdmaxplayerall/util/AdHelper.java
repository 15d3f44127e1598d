/*
 * Offers the app's AdMob entry points: one eagerly created instance serves interstitials, and
 * static methods serve banners and native ads. canShowAds needs both the isAdmob flag from
 * AppConfig and a connected network. showInterstitial runs the callback synchronously on the
 * calling thread before it returns, so code the caller places after the call runs after the
 * callback.
 */
package com.tornetor.hdmaxplayerall.util;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

/**
 * AdMob side of the ads. A plain stand-in for the ad service: no ad is ever loaded, so an
 * interstitial calls its callback at once and banners and native ads leave their containers
 * empty.
 */
public class AdHelper {
    private static final AdHelper instance = new AdHelper();

    public interface LockCallback {
        void onFinished();
    }

    public static AdHelper getInstance() {
        return instance;
    }

    public static boolean canShowAds(Context context) {
        return AppConfig.isAdmob && AppConfig.isOnline(context);
    }

    public void showInterstitial(Activity activity, String adUnitId, LockCallback callback) {
        callback.onFinished();
    }

    /**
     * The Activity is ignored; this overload forwards to the three-argument one.
     */
    public static void loadBanner(Context context, Activity activity, FrameLayout container, String adUnitId) {
        loadBanner(context, container, adUnitId);
    }

    public static void loadBanner(Context context, FrameLayout container, String adUnitId) {
        container.removeAllViews();
    }

    public static void loadNativeAd(Context context, FrameLayout container, String adUnitId) {
        container.removeAllViews();
    }
}
