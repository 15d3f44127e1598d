// Stand-in for the fingerprint-auth helper library (not the real library): it hands on to the
// platform FingerprintManager.
package com.multidots.fingerprintauth;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

public class FingerPrintAuthHelper {
    private final Context context;
    private final FingerPrintAuthCallback callback;
    private CancellationSignal cancellationSignal;

    private FingerPrintAuthHelper(Context context, FingerPrintAuthCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public static FingerPrintAuthHelper getHelper(Context context, FingerPrintAuthCallback callback) {
        return new FingerPrintAuthHelper(context, callback);
    }

    /** Starts listening for a fingerprint. */
    public void startAuth() {
        if (Build.VERSION.SDK_INT < 23) {
            callback.onBelowMarshmallow();
            return;
        }
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        if (manager == null || !manager.isHardwareDetected()) {
            callback.onNoFingerPrintHardwareFound();
            return;
        }
        if (!manager.hasEnrolledFingerprints()) {
            callback.onNoFingerPrintRegistered();
            return;
        }
        stopAuth();
        final CancellationSignal signal = new CancellationSignal();
        cancellationSignal = signal;
        try {
            // No CryptoObject is passed, so onAuthSuccess receives null here, unlike the library,
            // which builds a keystore-backed cipher for this call.
            manager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    if (!signal.isCanceled()) {
                        callback.onAuthSuccess(result.getCryptoObject());
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    if (!signal.isCanceled()) {
                        callback.onAuthFailed(456, "Fingerprint not recognized.");
                    }
                }

                @Override
                public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                    if (!signal.isCanceled()) {
                        callback.onAuthFailed(843, String.valueOf(helpString));
                    }
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    if (!signal.isCanceled()) {
                        callback.onAuthFailed(843, String.valueOf(errString));
                    }
                }
            }, null);
        } catch (RuntimeException e) {
            cancellationSignal = null;
            callback.onAuthFailed(566, "Cannot start fingerprint authentication.");
        }
    }

    /** Stops listening. */
    public void stopAuth() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }
}
