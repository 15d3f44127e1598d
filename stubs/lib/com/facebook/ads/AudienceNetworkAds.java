// Stand-in for the Facebook Audience Network SDK (not the real SDK): initializing does nothing;
// no ad is ever loaded.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    /**
     * Does nothing here, unlike the real SDK, which starts its initialization.
     */
    public static void initialize(Context context) {
    }
}
