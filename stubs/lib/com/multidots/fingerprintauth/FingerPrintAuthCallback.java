// Stand-in for the fingerprint-auth helper library's callback (not the real library).
package com.multidots.fingerprintauth;

import android.hardware.fingerprint.FingerprintManager;

public interface FingerPrintAuthCallback {
    /** The fingerprint was recognized. */
    void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject);

    /** 456: not recognized; 566: authentication cannot start; 843: a message to show. */
    void onAuthFailed(int errorCode, String errorMessage);

    /** The device has no fingerprint hardware. */
    void onNoFingerPrintHardwareFound();

    /** No fingerprint is enrolled. */
    void onNoFingerPrintRegistered();

    /** Android is older than API 23. */
    void onBelowMarshmallow();
}
