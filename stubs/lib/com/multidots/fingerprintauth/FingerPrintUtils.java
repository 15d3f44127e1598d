// Stand-in for the fingerprint-auth helper library's settings opener (not the real library).
package com.multidots.fingerprintauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public final class FingerPrintUtils {
    private FingerPrintUtils() {
    }

    /** Opens the security settings, where a fingerprint can be enrolled. */
    public static void openSecuritySettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no settings screen on this device
        }
    }
}
