// Stand-in for a fingerprint-auth helper library's callback, under the name its callers use
// (not the real library).
package c.f.a;

import android.hardware.fingerprint.FingerprintManager;

public interface a_2 {
    /** The fingerprint was recognized. */
    void a(FingerprintManager.CryptoObject cryptoObject);

    /** 456: not recognized; 566: authentication cannot start; 843: a message to show. */
    void a(int code, String message);

    /** The device has no fingerprint hardware. */
    void e();

    /** No fingerprint is enrolled. */
    void f();

    /** Android is older than API 23. */
    void g();
}
