// Stand-in for the Google Mobile Ads SDK's initialization listener (not the real SDK).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
