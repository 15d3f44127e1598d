// Stand-in for the Google Mobile Ads SDK's initialization status (not the real SDK).
package com.google.android.gms.ads.initialization;

/**
 * Lacks getAdapterStatusMap, which the real SDK's interface has.
 */
public interface InitializationStatus {
}
