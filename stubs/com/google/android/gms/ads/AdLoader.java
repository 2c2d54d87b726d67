/*
 * loadAd calls the listener at once with a fixed ad, while the real SDK fetches one from the
 * network asynchronously.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Plain stand-in for the native-ad SDK's loader (the ad network is not served here). Only the
 * members the app calls; each request is filled at once with one plain ad.
 */
public class AdLoader {
    public final String adUnitId;
    public final NativeAd.OnNativeAdLoadedListener listener;

    public AdLoader(String adUnitId, NativeAd.OnNativeAdLoadedListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        listener.onNativeAdLoaded(new NativeAd("Advertisement"));
    }

    public static class Builder {
        public final Context context;
        public final String adUnitId;
        public NativeAd.OnNativeAdLoadedListener listener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adUnitId, listener);
        }
    }
}
