// Stand-in for a fingerprint-auth helper library's settings opener, under the name its callers
// use (not the real library).
package c.f.a;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public final class c_2 {
    private c_2() {
    }

    /** Opens the security settings, where a fingerprint can be enrolled. */
    public static void a(Context context) {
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
