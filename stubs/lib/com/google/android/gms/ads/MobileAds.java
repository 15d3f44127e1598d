// Stand-in for the Google Mobile Ads SDK (not the real SDK): initializing loads nothing and
// reports completion at once; no ad is ever loaded.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            // Called at once with an empty status, unlike the real SDK.
            listener.onInitializationComplete(new InitializationStatus() {
            });
        }
    }

    public static void initialize(Context context, String appId) {
    }
}
