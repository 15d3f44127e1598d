// Stand-in for a fingerprint-auth helper library, under the name its callers use (not the real
// library): it hands on to the platform FingerprintManager.
package c.f.a;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

public class b_2 {
    private final Context context;
    private final a_2 callback;
    private CancellationSignal cancellationSignal;

    private b_2(Context context, a_2 callback) {
        this.context = context;
        this.callback = callback;
    }

    public static b_2 a(Context context, a_2 callback) {
        return new b_2(context, callback);
    }

    /** Starts listening for a fingerprint. */
    public void a() {
        if (Build.VERSION.SDK_INT < 23) {
            callback.g();
            return;
        }
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        if (manager == null || !manager.isHardwareDetected()) {
            callback.e();
            return;
        }
        if (!manager.hasEnrolledFingerprints()) {
            callback.f();
            return;
        }
        b();
        final CancellationSignal signal = new CancellationSignal();
        cancellationSignal = signal;
        try {
            manager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    if (!signal.isCanceled()) {
                        callback.a(result.getCryptoObject());
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    if (!signal.isCanceled()) {
                        callback.a(456, "Fingerprint not recognized.");
                    }
                }

                @Override
                public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                    if (!signal.isCanceled()) {
                        callback.a(843, String.valueOf(helpString));
                    }
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    if (!signal.isCanceled()) {
                        callback.a(843, String.valueOf(errString));
                    }
                }
            }, null);
        } catch (RuntimeException e) {
            cancellationSignal = null;
            callback.a(566, "Cannot start fingerprint authentication.");
        }
    }

    /** Stops listening. */
    public void b() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }
}
