/*
 * Built directly with a headline here; the real class is abstract.
 */
package com.google.android.gms.ads.nativead;

/**
 * Plain stand-in for the native-ad SDK's ad (the ad network is not served here): just a headline,
 * and the listener that receives a loaded ad.
 */
public class NativeAd {
    public final String headline;

    public NativeAd(String headline) {
        this.headline = headline;
    }

    public String getHeadline() {
        return headline;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
