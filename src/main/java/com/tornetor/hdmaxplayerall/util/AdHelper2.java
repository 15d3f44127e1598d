/*
 * Mirrors AdHelper for the Facebook ad types: one eagerly created instance serves interstitials,
 * and static methods handle banners and native layouts. canShowAds reads AppConfig.isAdmob and the
 * network state exactly as AdHelper.canShowAds does. The interstitial callback runs synchronously
 * inside showInterstitial.
 */
package com.tornetor.hdmaxplayerall.util;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.NativeAdLayout;

/**
 * Facebook side of the ads. A plain stand-in for the ad service: no ad is ever loaded, so an
 * interstitial calls its callback at once and banners and native ads leave their containers
 * empty.
 */
public class AdHelper2 {
    private static final AdHelper2 instance = new AdHelper2();

    public interface AdCallback {
        void onComplete();
    }

    public static AdHelper2 getInstance() {
        return instance;
    }

    public static boolean canShowAds(Context context) {
        return AppConfig.isAdmob && AppConfig.isOnline(context);
    }

    public void showInterstitial(Activity activity, String adUnitId, AdCallback callback) {
        callback.onComplete();
    }

    /**
     * Only bannerContainer is emptied; adContainer and the unit id are not read.
     */
    public static void loadBanner(Context context, LinearLayout bannerContainer, LinearLayout adContainer, String adUnitId) {
        bannerContainer.removeAllViews();
    }

    /**
     * Only adLayout is cleared; loadArea is left as it was.
     */
    public static void loadNativeAd(Context context, NativeAdLayout adLayout, String adUnitId, RelativeLayout loadArea) {
        adLayout.removeAllViews();
    }
}
