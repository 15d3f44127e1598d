// Stand-in for the OneSignal push SDK (not the real SDK): starting it does nothing; no push
// service is reached.
package com.onesignal;

import android.content.Context;

public final class OneSignal {
    private OneSignal() {
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        /**
         * Does nothing, unlike the real SDK's init.
         */
        public void init() {
        }
    }
}
