// Stand-in for the StartApp SDK's ads (not the real SDK): no ad is ever loaded or shown.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public final class StartAppAd {
    private StartAppAd() {
    }

    public static void disableSplash() {
    }

    /**
     * Shows nothing; the real SDK shows an ad.
     */
    public static void showAd(Context context) {
    }
}
