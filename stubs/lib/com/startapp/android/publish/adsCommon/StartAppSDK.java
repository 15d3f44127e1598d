// Stand-in for the StartApp SDK (not the real SDK): initializing does nothing.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public final class StartAppSDK {
    private StartAppSDK() {
    }

    /**
     * Does nothing; the real SDK initializes with appId.
     */
    public static void init(Context context, String appId, SDKAdPreferences preferences) {
    }
}
